/*
 * Moves selected diagram elements so that they line up vertically on one value chosen by a
 * subclass. alignList computes that value once for the whole list, then alignToValue asks
 * computeMove for each element's displacement. Mind-map topics on a mind-map diagram are moved
 * through the diagram and laid out again once at the end; every other element is moved with
 * movePresentation and then reported with notifyChanged. The class also fills in the parent's
 * hooks: it checks the left and right frame lines, drops mind-map children and roots from the
 * selection, never excludes a whole selection, and fetches swimlanes with the false flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上下方向揃えコマンド。
 * 
 */
public abstract class AlignVerticalCommand extends AlignCommand {

    @Override
    public void alignList(List list) {
        // The value is computed before anything moves, so moving early elements cannot shift the
        // target for later ones.
        double value = computeAlignValue(list);
        alignToValue(list, value);
    }

    /**
     * 揃え値を計算します。
     * 
     * @return 揃え値
     */
    protected abstract double computeAlignValue(List pss);

    /**
     * 移動ベクトルを計算します。
     * 
     * @param ps
     *            プレゼンテーション
     * @param value
     *            揃え値
     * @return 移動ベクトル
     */
    protected abstract Vec2d computeMove(IJomtPresentation ps, double value);

    /**
     * 選択要素を揃え値に合わせて移動します。
     * 
     * @param list 揃える選択要素です。
     * 
     * @param value 揃え値です。
     */
    private void alignToValue(List list, double value) {
        // Set when any topic is moved through the mind-map diagram, so that layout runs once after
        // the loop rather than once per topic.
        boolean isMmDiagram = false;
        for (Iterator it = list.iterator(); it.hasNext();) {
            IJomtPresentation ps = (IJomtPresentation) it.next();
            Vec2d move = computeMove(ps, value);
            // A topic goes through the diagram only when the command's diagram really is a mind
            // map; otherwise the topic takes the generic path below.
            if (ps instanceof IMMTopicPresentation
                && diagram instanceof UMindMapDiagram) {
                IMMTopicPresentation topicPs = (IMMTopicPresentation) ps;
                UMindMapDiagram diagram = (UMindMapDiagram) this.diagram;
                diagram.move(topicPs, move);
                isMmDiagram = true;
            } else {
                movePresentation(ps, move);
                notifyChanged(ps);
            }
        }

        if (isMmDiagram) {
            UMindMapDiagram diagram = (UMindMapDiagram) this.diagram;
            // Lays the mind map out once after all moves; skipped entirely when no topic was
            // moved.
            diagram.startLayout();
        }
    }

    /**
     * 状態頂点が枠線上にあるか否かを判定します。
     * 
     * @param pssv
     *            状態頂点プレゼンテーション
     * @return 枠線上にある場合は <code>true</code>
     */
    @Override
    protected boolean isOnFrameLine(IStateVertexPresentation pssv) {
        // Vertical alignment treats a vertex on either the left or the right frame line as being
        // on the frame line.
        return pssv.isOnLeftFrameLine() || pssv.isOnRightFrameLine();
    }

    /**
     * 選択要素からマインドマップのトピックの子供を除外します。
     * 
     * @param list
     *            選択要素
     * @return 除外後のリスト
     */
    @Override
    protected List excludeMindMapChildren(List list) {
        // Removals are made on a copy, so iterating over the original list is not disturbed.
        List newList = new ArrayList(list);
        for (Iterator it = list.iterator(); it.hasNext();) {
            IUPresentation ps = (IUPresentation) it.next();
            if (ps instanceof IMMTopicPresentation) {
                IMMTopicPresentation mmTopicPs = (IMMTopicPresentation) ps;
                // Example: selecting topic A and its child B leaves only A; if A is the root,
                // neither of them remains.
                newList.removeAll(mmTopicPs.getAllChildren());
                if (mmTopicPs.isRoot()) {
                    newList.remove(mmTopicPs);
                }
            } else if (ps instanceof IMindMapElementPresentation) {
                // Mind-map elements that are not topics are always dropped from vertical
                // alignment.
                newList.remove(ps);
            }
        }
        return newList;
    }

    /**
     * 選択要素を判定します。
     * 
     * @param list
     *            選択要素
     * @return 常に <code>false</code>
     */
    @Override
    protected boolean isExcluded(List list) {
        // Vertical alignment never rejects a selection as a whole.
        return false;
    }

    /**
     * 水泳レーンを取得します。
     * 
     * @param diagram
     *            アクティビティ図
     * @return 水泳レーン
     */
    @Override
    protected List getSwimlanes(UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePss(diagram, false);
    }

}
