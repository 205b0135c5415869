/*
 * Resizes a rectangular, non-swimlane element from its handle. mousePressed takes the element
 * whose handle was hit, along with its current size. mouseDragged recomputes the size from the
 * element's top-left corner to the pointer and shows an outline. mouseReleased writes the new
 * width and height in one store transaction if they differ from the element's bounds.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;

/**
 * 図エディタの大きさ変更モード。選択されている矩形の図要素の右下のつまみを左ボタンでドラッグすると、
 * ドラッグの間は新しい大きさの枠を描き、離したところで幅と高さを変えます。
 * 変更は今のプロジェクトのストアの一つのトランザクションで行います。
 * パーティション (スイムレーン) は ResizeSwimlaneMode が扱います。
 */
public class ResizeMode extends DiagramMode {

    private static final Logger logger = LoggerFactory.getLogger(ResizeMode.class);

    /** 幅と高さの最小値 (モデル座標)。 */
    private static final double MIN_SIZE = 10.0;

    /** 大きさを変えている要素。変えていなければ null。 */
    private DiagramElement target;

    /**
     * Pending width and height in model units, kept between drag and release.
     */
    private double width;

    private double height;

    @Override
    public void mousePressed(MouseEvent e) {
        // Cleared first so a failed press leaves no resize for drag or release.
        target = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        DiagramCanvas canvas = editor.getCanvas();
        DiagramElement element = canvas != null ? canvas.getHandleAt(e.getX(), e.getY()) : null;
        if (element == null || !(element.getPresentation() instanceof IRectPresentation)
                || element.getPresentation() instanceof ISwimlanePresentation) {
            return;
        }
        target = element;
        Rectangle2D bounds = element.getBounds();
        width = bounds.getWidth();
        height = bounds.getHeight();
        // Consumed so modes that check isConsumed, such as MoveMode, skip this press.
        e.consume();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (target == null || isBlocked()) {
            return;
        }
        CoordinateConverter converter = editor.getCoordinateConverter();
        Rectangle2D bounds = target.getBounds();
        // Measured from the left and top edges, which stay put; a pointer at model x 105 over an
        // element at x 100 gives 5, which is raised to MIN_SIZE 10.
        width = Math.max(MIN_SIZE, converter.toModelX(e.getX()) - bounds.getX());
        height = Math.max(MIN_SIZE, converter.toModelY(e.getY()) - bounds.getY());
        editor.getCanvas().showResizeFeedback(target, width, height);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (target == null || isBlocked()) {
            return;
        }
        DiagramElement element = target;
        target = null;
        editor.getCanvas().clearFeedback();
        Rectangle2D bounds = element.getBounds();
        // Because the sizes start from the pressed size, a click without a drag changes nothing.
        if (width != bounds.getWidth() || height != bounds.getHeight()) {
            resize((IRectPresentation) element.getPresentation());
        }
    }

    private void resize(IRectPresentation presentation) {
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        if (project == null || project.doc == null) {
            return;
        }
        EntityStore store = project.doc;
        try {
            store.beginTransaction();
            presentation.setWidth(width);
            presentation.setHeight(height);
            store.commitTransaction();
        } catch (RuntimeException ex) {
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            logger.error("the element could not be resized", ex);
        }
        // Redraws after success or failure.
        editor.refresh();
    }
}
