/*
 * Resizes a swimlane from its handle by dragging. It uses the same press, drag and release steps
 * as ResizeMode, but applies the result through a ResizeSwimlaneCommand run by executeCommand
 * instead of writing the presentation directly.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeSwimlaneCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;

/**
 * アクティビティ図のパーティション (スイムレーン) の大きさ変更モード。選択されているレーンの右下のつまみを
 * 左ボタンでドラッグすると、ドラッグの間は新しい大きさの枠を描き、離したところで
 * ResizeSwimlaneCommand でレーンの大きさを変えます (ほかのレーンの長さもそろえます)。
 */
public class ResizeSwimlaneMode extends DiagramMode {

    /** 幅と高さの最小値 (モデル座標)。 */
    private static final double MIN_SIZE = 10.0;

    /** 大きさを変えているレーンの要素。変えていなければ null。 */
    private DiagramElement target;

    private double width;

    private double height;

    @Override
    public void mousePressed(MouseEvent e) {
        // Cleared first, so a failed press leaves no resize pending.
        target = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || canvas == null) {
            return;
        }
        DiagramElement element = canvas.getHandleAt(e.getX(), e.getY());
        if (element == null || !(element.getPresentation() instanceof ISwimlanePresentation)) {
            return;
        }
        target = element;
        width = element.getBounds().getWidth();
        height = element.getBounds().getHeight();
        // Consumed so modes that check isConsumed skip this press.
        e.consume();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (target == null || isBlocked()) {
            return;
        }
        Rectangle2D bounds = target.getBounds();
        // Measured from the lane's top-left corner and clamped: a pointer 4 model units right of
        // the left edge gives width 10.
        width = Math.max(MIN_SIZE, converter.toModelX(e.getX()) - bounds.getX());
        height = Math.max(MIN_SIZE, converter.toModelY(e.getY()) - bounds.getY());
        canvas.showResizeFeedback(target, width, height);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (target == null || isBlocked()) {
            return;
        }
        DiagramElement element = target;
        // Cleared before the command runs so a later release without a press does nothing.
        target = null;
        canvas.clearFeedback();
        Rectangle2D bounds = element.getBounds();
        // The sizes were copied from the bounds at press time, so a click without a drag sends no
        // command.
        if (width == bounds.getWidth() && height == bounds.getHeight()) {
            return;
        }
        ResizeSwimlaneCommand command = new ResizeSwimlaneCommand();
        command.setSwimlanePresentation((ISwimlanePresentation) element.getPresentation());
        command.setSize(width, height);
        executeCommand(new CommandEvent(e.getSource(), e.getID(), "ResizeSwimlane", command, e.getModifiers()));
    }
}
