package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

/**
 * UML の MindMapDiagram.
 */
public interface UMindMapDiagram extends UDiagram {
    /** the floating topics (the list itself) */
    List getFloatingTopics();

    /** adds to the floating topics */
    void addFloatingTopic(IUPresentation element);

    /** removes from the floating topics */
    void removeFloatingTopic(IUPresentation element);

    /** removes all the floating topics */
    void removeAllFloatingTopics();

    /** the root topic: the topic on the diagram that is the root of its map, or null */
    IMMTopicPresentation getRoot();

    /** 中心のトピックの左右の枝をすべて並べ直す */
    void startLayout();

    /** 中心のトピックの position ("left" / "right") の側の枝を並べ直す。"center" なら両側 */
    void startLayout(String position);

    /** トピックをその子孫ごと vec だけ動かす */
    void move(IMMTopicPresentation topic, Vec2d vec);

    /**
     * トピックを parent の子の index 番目 (負なら最後) へ移す。浮いたトピックは浮いたトピックでなくなる。
     * トピックと子孫の向きは left で決まる (呼ぶ側が親と同じ向きを渡す)。
     * layout が true なら、移したトピックの側を並べ直す。
     */
    void move(IMMTopicPresentation topic, IMMTopicPresentation parent, int index, boolean left,
            boolean layout);

    /**
     * トピックの枝を level 段下まで開いて見せ、それより下は畳む (0 ならトピック自身を畳む)。
     */
    void changeLevel(IMMTopicPresentation topic, int level);

    /**
     * トピックを配置し直すもの。
     */
    interface Relocater {
        /**
         * トピックを配置し直します。
         */
        void relocate();
    }

    /**
     * @return この図のトピックを、今の大きさに合わせて配置し直すもの ({@link #startLayout()} を呼びます)
     */
    default Relocater getRelocater() {
        return this::startLayout;
    }
}
