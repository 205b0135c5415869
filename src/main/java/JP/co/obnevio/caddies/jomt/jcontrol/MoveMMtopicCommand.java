/*
 * Helper for moving a mind-map topic under a new parent; the caller calls its methods from inside
 * its own transaction, and execute does nothing. index and positionLeft must be set before a move
 * and are passed unchanged to UMindMapDiagram.move. attachTopic gives a topic a new
 * MMEdgePresentation to the parent, adds that edge to the store and the diagram, and then moves
 * the topic; moveTopic only moves it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

/**
 * マインドマップのトピックを別の親トピックの下へ移します。呼び出し側のトランザクションの中で
 * {@link #attachTopic} か {@link #moveTopic} を呼んで使います。
 */
public class MoveMMtopicCommand extends BaseCommand {

    /** 新しい親の子の中での位置 (負なら最後)。 */
    private int index = -1;

    /** 新しい親が親の無いトピックのとき、左側に置くなら true。 */
    private boolean positionLeft = false;

    /**
     * @param index 新しい親の子の中での位置 (負なら最後)
     */
    public void setIndex(int index) {
        // The value is not checked here; UMindMapDiagram.move receives it as given.
        this.index = index;
    }

    /**
     * @param positionLeft 新しい親が親の無いトピックのとき、左側に置くなら true
     */
    public void setPositionLeft(boolean positionLeft) {
        this.positionLeft = positionLeft;
    }

    /**
     * 浮いたトピックに親への枝を作り、親の下へ移します。
     */
    public void attachTopic(UMindMapDiagram diagram, IMMTopicPresentation topic,
            IMMTopicPresentation parent) {
        // There is no null check, so a current project must be open.
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        IMMEdgePresentation edge = new MMEdgePresentation();
        edge.setDiagram(diagram);
        edge.setParentTopic(parent);
        // The topic is recorded before its edge changes, so the caller's transaction covers this
        // change.
        EntityStore.recordChange(topic);
        topic.setEdge(edge);
        // The edge is added to the store before the diagram takes it as a presentation.
        store.add(edge);
        new SimpleDiagram(store, diagram).addPresentation(edge, null);
        // The final false asks move not to lay the topics out again.
        diagram.move(topic, parent, index, positionLeft, false);
    }

    /**
     * トピックを子孫ごと親の下へ移します。並べ直しはしません。
     */
    public void moveTopic(UMindMapDiagram diagram, IMMTopicPresentation topic,
            IMMTopicPresentation parent) {
        moveTopic(diagram, topic, parent, false);
    }

    /**
     * トピックを子孫ごと親の下へ移します。
     *
     * @param layout 移したトピックの側をすぐ並べ直すなら true
     */
    public void moveTopic(UMindMapDiagram diagram, IMMTopicPresentation topic,
            IMMTopicPresentation parent, boolean layout) {
        // layout is passed through, so only this overload can ask for the moved side to be laid
        // out again.
        diagram.move(topic, parent, index, positionLeft, layout);
    }

    /**
     * 移す処理は呼び出し側のトランザクションの中で {@link #attachTopic}/{@link #moveTopic} が行うので、
     * 単独では何もしません。
     */
    @Override
    public void execute() {
    }
}
