/*
 * Moves the selected elements by dragging one of them. mousePressed records the model point of the
 * press only when the press hits a selected, non-path element outside any resize handle and
 * movesSelectionOf accepts the selection count. mouseDragged updates dx and dy and shows the
 * offset outline. mouseReleased clears the outline and, if the offset is nonzero, moveSelection
 * shifts the selected presentations in one store transaction and refreshes the editor. pressPoint
 * doubles as the flag that a drag is under way.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;

/**
 * 図エディタの移動モード。選択されている要素を (大きさを変えるつまみの外で) 左ボタンで押してドラッグすると、
 * ドラッグの間はずらした枠を描き、離したところで選択されている図要素を動かします。
 * このモードは一つだけ選択されているときに動かし、二つ以上は複数移動モード (PluralMoveMode) が動かします。
 * 線の図要素 (関係やメッセージ) を押したときは動かしません (折れ点は RelationMode、メッセージは MessageModifyMode が扱います)。
 * 動かした図要素はその監視者 (つながる線など) に知らせ、ライフラインはその上のアクティベーションとメッセージも動かします。
 * 移動は今のプロジェクトのストアの一つのトランザクションで行うので、一度に元に戻せます。
 */
public class MoveMode extends DiagramMode {

    private static final Logger logger = LoggerFactory.getLogger(MoveMode.class);

    /** 押した点 (モデル座標)。押していなければ null。 */
    private double[] pressPoint;

    /** ドラッグした量 (モデル座標)。 */
    private double dx;

    private double dy;

    @Override
    public void mousePressed(MouseEvent e) {
        // Reset first so a press that fails the checks below cannot be carried into drag or
        // release.
        pressPoint = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        DiagramCanvas canvas = editor.getCanvas();
        // A press on a handle is left to the resize modes.
        if (canvas == null || canvas.getHandleAt(e.getX(), e.getY()) != null) {
            return;
        }
        DiagramElement element = canvas.getElementAt(e.getX(), e.getY());
        if (element == null || element.getPresentation() instanceof IPathPresentation
                || !editor.getSelectionManager().isSelected(element.getPresentation())
                || !movesSelectionOf(editor.getSelectionManager().getSelection().length)) {
            return;
        }
        CoordinateConverter converter = editor.getCoordinateConverter();
        pressPoint = new double[] {converter.toModelX(e.getX()), converter.toModelY(e.getY())};
        // Zeroed so a click with no drag ends with no move.
        dx = 0;
        dy = 0;
    }

    /**
     * @param count 選択されている数
     * @return その数の選択をこのモードが動かすなら true (このモードは一つのとき)
     */
    protected boolean movesSelectionOf(int count) {
        // PluralMoveMode overrides this with count > 1, so the two modes never accept the same
        // selection size.
        return count == 1;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressPoint == null || isBlocked()) {
            return;
        }
        CoordinateConverter converter = editor.getCoordinateConverter();
        dx = converter.toModelX(e.getX()) - pressPoint[0];
        dy = converter.toModelY(e.getY()) - pressPoint[1];
        DiagramCanvas canvas = editor.getCanvas();
        if (canvas != null) {
            canvas.showMoveFeedback(dx, dy);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (pressPoint == null || isBlocked()) {
            return;
        }
        // Cleared first, so a later release without a new press returns at once.
        pressPoint = null;
        DiagramCanvas canvas = editor.getCanvas();
        if (canvas != null) {
            canvas.clearFeedback();
        }
        if (dx != 0 || dy != 0) {
            moveSelection(new Vec2d(dx, dy));
        }
    }

    /**
     * 選択されている図要素を一つのトランザクションで動かし、キャンバスを描き直します。
     */
    private void moveSelection(Vec2d offset) {
        UDiagram diagram = getDiagram();
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        if (diagram == null || project == null || project.doc == null) {
            return;
        }
        UPresentation[] selected = editor.getSelectedPresentations();
        EntityStore store = project.doc;
        try {
            store.beginTransaction();
            for (UPresentation presentation : selected) {
                if (presentation instanceof IJomtPresentation) {
                    ((IJomtPresentation) presentation).move(offset);
                }
            }
            // Every selected presentation has already been moved by the first loop, so each
            // notifyObservers call reports positions that include the whole offset.
            for (UPresentation presentation : selected) {
                if (presentation instanceof IClassifierRolePresentation) {
                    ((IClassifierRolePresentation) presentation).movePresentationsOnClassifierRole();
                }
                presentation.notifyObservers(null);
            }
            store.commitTransaction();
        } catch (RuntimeException ex) {
            // Checked so that a failure inside beginTransaction, when no transaction may be open,
            // does not lead to an abort call without one.
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            logger.error("the selection could not be moved", ex);
        }
        // Runs after both success and failure, so the view redraws from the store's state either
        // way.
        editor.refresh();
    }
}
