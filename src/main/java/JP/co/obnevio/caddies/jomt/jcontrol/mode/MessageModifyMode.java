/*
 * Lets the user drag a selected sequence-diagram message vertically. mousePressed records the
 * message and the model y, mouseDragged shows a vertical-only outline, and mouseReleased applies
 * the offset. A return message is moved through MoveReturnMessageCommand; other messages are moved
 * directly inside one transaction on the current project store. The message field is the state
 * shared across the three handlers, and null means no drag is in progress.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveReturnMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DiagramElement;

/**
 * シーケンス図のメッセージの位置を変えるモード。選択されているメッセージを左ボタンでドラッグすると、
 * 離したところでメッセージを上下にだけ動かします (送り手と受け手のライフラインは変えません)。
 * 変更は今のプロジェクトのストアの一つのトランザクションで行います。
 */
public class MessageModifyMode extends DiagramMode {

    private static final Logger logger = LoggerFactory.getLogger(MessageModifyMode.class);

    /** 動かしているメッセージ。動かしていなければ null。 */
    private IMessagePresentation message;

    /** 押した点の y 座標 (モデル座標)。 */
    private double pressY;

    @Override
    public void mousePressed(MouseEvent e) {
        // Cleared on every press, so an interrupted earlier drag cannot carry over.
        message = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || canvas == null) {
            return;
        }
        // Only a message that is already selected starts a drag; anything else leaves the event
        // for the other modes.
        DiagramElement element = canvas.getElementAt(e.getX(), e.getY());
        if (element == null || !(element.getPresentation() instanceof IMessagePresentation)
                || !editor.getSelectionManager().isSelected(element.getPresentation())) {
            return;
        }
        message = (IMessagePresentation) element.getPresentation();
        pressY = converter.toModelY(e.getY());
        // Consuming the press keeps the other modes from also treating it as a selection or a
        // move.
        e.consume();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (message == null || isBlocked()) {
            return;
        }
        // The x offset is fixed at 0. If pressY is 120 and the pointer is now at model y 150, the
        // outline moves 30 down.
        canvas.showMoveFeedback(0, converter.toModelY(e.getY()) - pressY);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (message == null || isBlocked()) {
            return;
        }
        // The field and the feedback are cleared before any early return, so no stale outline
        // remains.
        IMessagePresentation target = message;
        message = null;
        canvas.clearFeedback();
        // For example, pressing at model y 200 and releasing at 230 gives dy of 30 and an offset
        // of (0, 30).
        double dy = converter.toModelY(e.getY()) - pressY;
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        // A zero offset, a missing project or store, or a presentation that is not an
        // IJomtPresentation ends the drag without any change.
        if (dy == 0 || project == null || project.doc == null || !(target instanceof IJomtPresentation)) {
            return;
        }
        if (target.isReturnMsgPresentation()) {
            // リターンメッセージの高さは送り手の活性区間の下端なので、その活性区間の長さを MoveReturnMessageCommand で変えます
            MoveReturnMessageCommand command = new MoveReturnMessageCommand();
            command.setPresentations(new IUPresentation[] {target.getSourcePresentation()});
            command.setOffset(new Vec2d(0, dy));
            // executeCommand refreshes the editor itself, which is why this branch returns without
            // reaching the refresh below.
            executeCommand(new CommandEvent(e.getSource(), e.getID(), "MoveReturnMessage", command, e.getModifiers()));
            return;
        }
        EntityStore store = project.doc;
        try {
            store.beginTransaction();
            Vec2d offset = new Vec2d(0, dy);
            if (target.needMoveTargetAp(Arrays.asList(target))) {
                // メッセージの高さは受け手の活性区間 (このメッセージが起動したもの) で決まるので、その活性区間を
                // 呼び出し先ごと動かし、受け手の端を活性区間の同じ所に戻してから、送り手の活性区間を合わせ直します
                IActivationPresentation targetAp = (IActivationPresentation) target.getTargetPresentation();
                // Read before moving, so that the target end can be put back at its old y once the
                // activation has moved.
                double targetEndY = target.getTargetEndY();
                targetAp.moveAll(offset, targetAp.getChainSourceAps());
                target.setTargetEnd(target.getTargetEndX(), targetEndY);
                SequenceDiagramUtil.update((USequenceDiagram) target.getDiagram());
            } else {
                ((IJomtPresentation) target).move(offset);
            }
            store.commitTransaction();
        } catch (RuntimeException ex) {
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            logger.error("the message could not be moved", ex);
        }
        editor.refresh();
    }
}
