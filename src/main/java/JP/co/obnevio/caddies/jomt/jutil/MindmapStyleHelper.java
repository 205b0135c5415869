package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.TemplateProperties;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * マインドマップのスタイルのテンプレートを図の要素に当てるための手助け。
 * <p>
 * トピックの項目は topic.space.horizontal.階層 (その階層のトピックと子の横の間隔) で、
 * 値は数です。枝の項目は枝が受け付けるスタイルキー (線の色、太さ、形) です。
 */
public class MindmapStyleHelper {

    /** トピックの横の間隔の項目の接頭辞。後に親の階層 (中心のトピックが 0) が付きます。 */
    public static final String TOPIC_SPACE_HORIZONTAL = "topic.space.horizontal.";

    private MindmapStyleHelper() {
    }

    /**
     * テンプレートの設定を返します。
     *
     * @return テンプレートの設定
     */
    public static TemplateProperties getTemplateSettings() {
        return TemplateProperties.getInstance();
    }

    /**
     * 項目 item が決めるトピック (topic.space.horizontal.n なら、階層 n のトピックの子) を返します。
     *
     * @param diagram 図
     * @param item 項目
     * @return IMMTopicPresentation のリスト。トピックの項目でなければ空
     */
    public static List findTopics(UMindMapDiagram diagram, String item) {
        List topics = new ArrayList();
        int level = getLevel(item);
        if (level < 0) {
            return topics;
        }
        for (Iterator i = diagram.getPresentations().iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) o;
                if (topic.getParent() != null && topic.getParent().getAllParents().size() == level) {
                    topics.add(topic);
                }
            }
        }
        return topics;
    }

    /**
     * 横の間隔が oldValue から newValue に変わったトピックを、子孫ごと親から離す (縮めるなら近づける)
     * 向きに動かします。
     *
     * @param topics トピック
     * @param oldValue 前の間隔
     * @param newValue 新しい間隔
     */
    public static void updateTopics(List topics, double oldValue, double newValue) {
        double dx = newValue - oldValue;
        if (dx == 0) {
            return;
        }
        for (Iterator i = topics.iterator(); i.hasNext();) {
            IMMTopicPresentation topic = (IMMTopicPresentation) i.next();
            double x = topic.isPositionLeft() ? -dx : dx;
            ((UMindMapDiagram) topic.getDiagram()).move(topic, new Vec2d(x, 0));
        }
    }

    /**
     * 項目 item をスタイルキーとして受け付ける枝を返します。
     *
     * @param diagram 図
     * @param item 項目
     * @return IMMEdgePresentation のリスト
     */
    public static List findEdges(UMindMapDiagram diagram, String item) {
        List edges = new ArrayList();
        for (Iterator i = diagram.getPresentations().iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof IMMEdgePresentation && ((IMMEdgePresentation) o).isSupportedStyleKey(item)) {
                edges.add(o);
            }
        }
        return edges;
    }

    /**
     * 図の値 oldValue をそのまま持っていた枝に、新しい値 newValue を持たせます。
     * 違う値を持つ枝 (利用者が変えた枝) と値を持たない枝 (図の値に従う) はそのままです。
     *
     * @param edges 枝
     * @param item 項目 (スタイルキー)
     * @param oldValue 図の前の値
     * @param newValue 図の新しい値
     */
    public static void updateEdges(List edges, String item, String oldValue, String newValue) {
        if (oldValue == null) {
            return;
        }
        for (Iterator i = edges.iterator(); i.hasNext();) {
            IMMEdgePresentation edge = (IMMEdgePresentation) i.next();
            if (oldValue.equals(edge.getStyleMapFromKey(item))) {
                edge.addStyleMap(item, newValue);
            }
        }
    }

    /** topic.space.horizontal.n の n。トピックの項目でなければ -1。 */
    private static int getLevel(String item) {
        if (item == null || !item.startsWith(TOPIC_SPACE_HORIZONTAL)) {
            return -1;
        }
        try {
            return Integer.parseInt(item.substring(TOPIC_SPACE_HORIZONTAL.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
