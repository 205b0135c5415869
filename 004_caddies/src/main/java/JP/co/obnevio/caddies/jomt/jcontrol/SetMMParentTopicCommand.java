/*
 * Moves a selected mind map topic under a target topic and then places the target at the moving
 * topic's former horizontal position with its former edge color, all in one transaction. execute
 * needs a mind map view, a moving topic (from the field or the first selected topic via findTopic)
 * and a target topic set beforehand; top topics are left alone. It records the old parent, child
 * index and a reference x, relayouts, passes the target, old parent and index to
 * MoveMMtopicCommand, shifts the target sideways and restores the edge color. After the commit the
 * view is marked as changed and scrolled to the selected topic by recenterView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorManager;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import unnamed.ColorStyle;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

  /**
 * マインドマップトピックの親を下げるコマンドです。

 */
public class SetMMParentTopicCommand extends BaseCommand {

    /** ビュー */
    private DiagramView view;

    /** 動かすトピック */
    private IMMTopicPresentation movingTopic;

    /** 新しい親 */
    private IMMTopicPresentation targetTopic;

    @Override
public void execute() {
        try {
            EntityStore em = AppContext.projectManager.getCurrentProject().doc;
            view = AppContext.applicationContext.getCurrentDiagramView();
            if (!ModelKindUtil.isMindMapDiagram(view.getDiagram())) {
                return;
            }
            UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram();

            // A moving topic assigned beforehand takes precedence over the selection; the target
            // has no fallback, so without one the command does nothing.
            if (movingTopic == null) {
                movingTopic = findTopic(view.getSelectedPresentations());
            }
            if (movingTopic == null || targetTopic == null) {
                return;
            }

            // Top topics are not moved; nothing has been changed yet and no transaction is open.
            if (movingTopic.isTop()) {
                return;
            }

            // Editing is stopped before the transaction begins.
            view.stopEditing();
            try {
                em.beginTransaction();

                // 初期位置を記憶しておく
                IMMTopicPresentation oldParent = movingTopic.getParent();
                // Captured before the first move changes the tree; the index is the moving topic's
                // place among its old siblings.
                int orgIndex = oldParent.getChildren().indexOf(movingTopic);
                // For a topic on the left the reference is its max x, otherwise its min x.
                double refX = movingTopic.isPositionLeft() ? movingTopic.getMaxX() : movingTopic.getMinX();

                // 第一引数のトピックが第二引数の親トピックの子供になるようDiagramを操作する。
                diagram.move(movingTopic, targetTopic, -1, movingTopic.isPositionLeft(), true);
                // Layout is run from the moving topic's position before the edge color is read and
                // before the second move.
                diagram.startLayout(movingTopic.getPosition());

                // エッジの色を記憶しておく
                ColorStyle lineColor = StyleSupport.getLineColor(movingTopic.getEdge());

                // The original index and side go to MoveMMtopicCommand, whose moveTopic runs
                // inside this open transaction.
                MoveMMtopicCommand comm = new MoveMMtopicCommand();
                comm.setOriginalIndex(orgIndex);
                comm.setPositionLeft(movingTopic.isPositionLeft());
                comm.moveTopic(diagram, targetTopic, oldParent);
                // 新しい親を元のトピックの位置まで移動する。
                double targetRef =
                        targetTopic.isPositionLeft() ? targetTopic.getMaxX() : targetTopic.getMinX();
                // Horizontal shift only: a refX of 300 and a target reference of 120 give the
                // vector (180, 0), bringing the target's reference edge to where the moving
                // topic's was.
                Vec2d vec = new Vec2d(refX - targetRef, 0);
                diagram.move(targetTopic, vec);
                diagram.startLayout();

                // 色を戻す。
                if (lineColor != null) {
                    // Skipped when no color was read, in which case the target edge keeps its own
                    // color.
                    StyleSupport.setLineColor(targetTopic.getEdge(), lineColor);
                }

                DiagramEditorManager manager =
                        AppContext.applicationContext.getCurrentEditor().getEditorManager();
                // Mode 2 is set only for the commit, and the finally block restores the previous
                // mode even if the commit throws.
                int currentMode = manager.getMode();
                manager.setMode(2);
                try {
                    em.commitTransaction();
                } finally {
                    manager.setMode(currentMode);
                }

                // Reached only after a successful commit.
                view.setLayoutChanged(true);
                recenterView(view);
            } catch (BadTransactionException exc) {
                ErrorReporter.showException(exc);
                em.abortTransaction();
            } catch (Exception exc) {
                // Other exceptions are rolled back here and passed to the outer catch, which shows
                // them.
                em.abortTransaction();
                throw exc;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * プレゼンテーションからトピック取得する。なければnull。
     * 
     * @param presen プレゼンテーションの配列
     * @return 第一引数の先頭に見つかったトピック,なければnull
     */
    private IMMTopicPresentation findTopic(IUPresentation[] presen) {
        // Returns the first topic in array order; a null array would throw.
        for (int i = 0; i < presen.length; i++) {
            if (presen[i] instanceof IMMTopicPresentation) {
                return (IMMTopicPresentation) presen[i];
            }
        }
        return null;
    }

    /**
     * 現在選択されているトピックを基準にして、中央よせします。
     *
     * @param view 中央よせする DiagramView
     */
    private void recenterView(DiagramView view) {
        if (view == null) {
            return;
        }

        double communityX = 0;
        double communityY = 0;

        // With several topics selected the last one's center is used; with none, the center stays
        // at (0, 0) in diagram coordinates.
        UPresentation[] presens = view.getSelectedPresentations();
        for (int i = 0; i < presens.length; i++) {
            if (presens[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic =
                        (IMMTopicPresentation) presens[i];
                communityX = topic.getCenterX();
                communityY = topic.getCenterY();
            }
        }
        
        // ビューの描画範囲内に選択されたプレゼンテーションを移動する
        CoordinateConverter transform = view.getCoordinateConverter();
        // Converted from diagram to view coordinates before scrolling; the scroller gets every
        // selected presentation, not only topics.
        double viewX = transform.toViewX(communityX);
        double viewY = transform.toViewY(communityY);
        PresentationScroller drawManager = new PresentationScroller(view);
        drawManager.scrollTo(presens, viewX, viewY);
    }

}
