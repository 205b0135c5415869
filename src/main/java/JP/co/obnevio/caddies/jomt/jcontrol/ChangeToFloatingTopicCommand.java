/*
 * Detaches mind-map topics from their parents by deleting each non-top topic's edge to its parent,
 * moving the topics and re-laying out the diagram. When no list was set, the targets come from the
 * selection in the current diagram view, provided it shows a mind map, with top topics filtered
 * out. The edge deletion runs as a nested DeleteFromDgmCommand that opens no transaction of its
 * own. It therefore shares this command's transaction, which is opened only when useTransaction is
 * set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 浮いたトピックに変換するコマンドクラスです。
 */
public class ChangeToFloatingTopicCommand extends BaseCommand {

    /**
     * 移動量。
     */
    private Vec2d targetPosition = null;

    /** 変換対象のトピック */
    private List topicPresentations;

    /**
     * 変換対象のトピック
     * @param topicPresentations IMMTopicPresentationのリスト
     */
    public void setTopicPresentations(List topicPresentations) {
        // Each element must be an IMMTopicPresentation; execute casts them and takes the diagram
        // from the first one.
        this.topicPresentations = topicPresentations;
    }

    /**
     * コマンドの実行。
     */
    @Override
    public void execute() {

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (doc == null) {
            return;
        }

        // An explicitly set list takes precedence; the view selection is used only when the list
        // is null.
        if (topicPresentations == null && AppContext.applicationContext != null) {
            // 対象が未指定の場合は、編集中の図の選択から取得する

            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null || !(view.getDiagram() instanceof UMindMapDiagram)) {
                return;
            }

            IUPresentation[] selected = view.getSelectedPresentations();
            topicPresentations = collectNonTopTopics(selected);
        }

        // Covers both a null list and a selection with no non-top topics, so past this point there
        // is always a first topic to read the diagram from.
        if (topicPresentations == null || topicPresentations.isEmpty()) {
            return;
        }
        UMindMapDiagram diagram =
            (UMindMapDiagram) ((IMMTopicPresentation) topicPresentations.get(0)).getDiagram();

        try {
            // When useTransaction is false the caller owns the transaction; every begin, commit
            // and abort here is guarded the same way.
            if (useTransaction) {
                doc.beginTransaction();
            }

            // 移動量を決める
            Map map = null;
            // Without a fixed offset, topics on the right move 80 to the right and topics on the
            // left move 80 to the left; for example, a right-side topic gets the vector (80.0,
            // 0.0).
            if (targetPosition == null) {
                // 移動量の指定が無い場合、右側のトピックは右へ、
                // 左側のトピックは左へ離す
                map = new HashMap();
                for (Iterator i = topicPresentations.iterator(); i.hasNext();) {
                    IMMTopicPresentation topic = (IMMTopicPresentation) i.next();

                    // A topic that reports neither side gets no map entry, so it is later left
                    // where it is.
                    if (topic.isPositionRight()) {
                        // 右へ離す
                        map.put(topic, new Vec2d(80.0, 0.0));

                    } else if (topic.isPositionLeft()) {
                        // 左へ離す
                        map.put(topic, new Vec2d(-80.0, 0.0));
                    }
                }
            }

            // 親トピックとの線を削除する
            DeleteFromDgmCommand cmdDelete = new DeleteFromDgmCommand();
            cmdDelete.setDiagram(diagram);
            // Top topics contribute no edge, so only edges of non-top topics are deleted.
            cmdDelete.setPresentations(collectEdges(topicPresentations));
            cmdDelete.setUseTransaction(false);
            executeCommand(cmdDelete);

            // すべてのトピックを移動する
            for (Iterator i = topicPresentations.iterator(); i.hasNext();) {
                IMMTopicPresentation topic = (IMMTopicPresentation) i.next();

                // A set targetPosition is applied to every topic as the same offset, whatever its
                // side.
                if (targetPosition != null) {
                    diagram.move(topic, targetPosition);

                } else {
                    Vec2d p = (Vec2d) map.get(topic);
                    if (p != null) {
                        diagram.move(topic, p);
                    }
                }
            }

            // レイアウトをやり直す
            diagram.startLayout();

            if (useTransaction) {
                doc.commitTransaction();
            }

        } catch (BadTransactionException e) {
            // The transaction failure is reported first and then the transaction is aborted;
            // neither handler rethrows.
            ErrorReporter.showException(e);

            if (useTransaction) {
                doc.abortTransaction();
            }

        } catch (Exception e) {
            // For other exceptions the abort comes before the report, and happens only when this
            // command opened the transaction.
            if (useTransaction) {
                // モデル操作で例外が発生した場合はトランザクションを取り消す
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    /**
     * プレゼンテーションのうち、トップ以外のトピックのリストを返す。
     * @param selected プレゼンテーションの配列
     * @return リスト
     */
    private List collectNonTopTopics(IUPresentation[] selected) {

        List ret = new ArrayList();
        for (int i = 0; i < selected.length; i++) {
            // Keeps only topic presentations that are not the top topic; other presentation types
            // are dropped.
            if ((selected[i] instanceof IMMTopicPresentation) &&
                !((IMMTopicPresentation) selected[i]).isTop()) {
                ret.add((IMMTopicPresentation) selected[i]);
            }
        }
        return ret;
    }

    /**
     * 対象のトピックから親との線を集めて返す。
     * @param topics 対象のトピック
     * @return 集められた線の配列
     */
    private IUPresentation[] collectEdges(List topics) {

        List ret = new ArrayList();
        for (Iterator i = topics.iterator(); i.hasNext();) {
            IMMTopicPresentation topic = (IMMTopicPresentation) i.next();
            if (!topic.isTop()) {
                ret.add(topic.getEdge());
            }
        }
        // The array is built with UPresentation as its element type; an empty topic list yields an
        // empty array.
        return (IUPresentation[]) ret.toArray(new UPresentation[ret.size()]);
    }
}
