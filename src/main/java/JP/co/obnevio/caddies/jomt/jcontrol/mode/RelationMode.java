/*
 * Drags one point of a selected path presentation. mousePressed finds the first point of any
 * selected path within five pixels of the press and keeps the path and the point index.
 * mouseReleased replaces that point with the release position in a copy of the point array and
 * writes the copy back in one store transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 関係の線の折れ点を動かすモード。選択されている線の図要素の折れ点 (両端を除く点) を左ボタンで押して
 * ドラッグすると、離したところへその点を動かします。変更は今のプロジェクトのストアの一つのトランザクションで行います。
 */
public class RelationMode extends DiagramMode {

    private static final Logger logger = LoggerFactory.getLogger(RelationMode.class);

    /** 折れ点を押したとみなす、点からの距離 (画面座標)。 */
    private static final double POINT_TOLERANCE = 5.0;

    /** 折れ点を動かしている線。動かしていなければ null。 */
    private IPathPresentation path;

    /** 動かしている折れ点の番号。 */
    private int index;

    @Override
    public void mousePressed(MouseEvent e) {
        path = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        for (UPresentation presentation : editor.getSelectedPresentations()) {
            if (!(presentation instanceof IPathPresentation)) {
                continue;
            }
            Pnt2d[] points = ((IPathPresentation) presentation).getPoints();
            for (int i = 0; points != null && i < points.length; i++) {
                // Points are converted to view coordinates so the tolerance stays in pixels at any
                // zoom.
                if (Math.hypot(converter.toViewX(points[i].x) - e.getX(),
                        converter.toViewY(points[i].y) - e.getY()) <= POINT_TOLERANCE) {
                    path = (IPathPresentation) presentation;
                    index = i;
                    // Consumed so modes that check isConsumed ignore this press.
                    e.consume();
                    return;
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (path == null || isBlocked()) {
            return;
        }
        IPathPresentation target = path;
        // Cleared before any early return so the next release without a press does nothing.
        path = null;
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        if (project == null || project.doc == null) {
            return;
        }
        // Cloned so the comparison below still reads the old point from the presentation.
        Pnt2d[] points = target.getPoints().clone();
        points[index] = toModelPoint(e);
        // A release that leaves the point where it was opens no transaction.
        if (points[index].equals(target.getPoints()[index])) {
            return;
        }
        EntityStore store = project.doc;
        try {
            store.beginTransaction();
            target.setPoints(points);
            // setPoints and updatePoints run inside the same transaction, so both changes commit
            // or abort together.
            target.updatePoints();
            store.commitTransaction();
        } catch (RuntimeException ex) {
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            logger.error("the bend point could not be moved", ex);
        }
        editor.refresh();
    }
}
