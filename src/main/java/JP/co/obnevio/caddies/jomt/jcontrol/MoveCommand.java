/*
 * Moves presentations by an offset, inside a transaction only when useTransaction is set. When no
 * presentations were set, it takes the selection of the current diagram view, and that view's
 * diagram if no diagram was set. It does nothing when there is no store or offset, nothing to
 * move, or the diagram is read-only. movePresentations skips entries that are not
 * IJomtPresentation, and it skips any entry that has another moving presentation among its
 * containers, so nested contents are not moved twice. A transaction error aborts, sets FAILED and
 * is shown; any other runtime error aborts, sets FAILED and is rethrown. After the command's own
 * transaction the views are refreshed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Arrays;
import java.util.List;

/**
 * 図要素を移動量だけ移動するコマンド。<br>
 * 図要素が設定されていなければ現在の図で選択されている図要素を移動する。
 * 中身を持つ図要素は中身ごと移動するので、移動する図要素のコンテナの中にある図要素は
 * 重ねて移動しない。
 */
public class MoveCommand extends BaseCommand {

    /** 移動する図要素 */
    protected IUPresentation[] presentations;

    /** 移動量 */
    protected Vec2d offset;

    /** 図要素のある図 */
    protected UDiagram diagram;

    /**
     * 移動する図要素を設定します。
     *
     * @param presentations 図要素
     */
    public void setPresentations(IUPresentation[] presentations) {
        // execute may overwrite this field with the current selection, so a reused command keeps
        // the selection from its first run.
        this.presentations = presentations;
    }

    /**
     * 移動量を設定します。
     *
     * @param offset 移動量
     */
    public void setOffset(Vec2d offset) {
        this.offset = offset;
    }

    /**
     * 図要素のある図を設定します。
     *
     * @param diagram 図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        // A missing offset ends the command before any selection is read.
        if (store == null || offset == null) {
            return;
        }
        // The selection is used only when the caller gave no presentations and an application
        // context exists.
        if (presentations == null && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                presentations = view.getSelectedPresentations();
                // A diagram set by the caller is kept even when the selection comes from the view.
                if (diagram == null) {
                    diagram = view.getDiagram();
                }
            }
        }
        if (presentations == null || presentations.length == 0) {
            return;
        }
        // The read-only check runs only when a diagram is known; with a null diagram the move goes
        // ahead.
        if (diagram != null && diagram.isReadOnly()) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            movePresentations();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        if (useTransaction && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    /**
     * 図要素を移動量だけ移動します。
     */
    protected void movePresentations() {
        // A list view of the array is used so that contains can test membership during the
        // container walk.
        List moving = Arrays.asList(presentations);
        for (int i = 0; i < presentations.length; i++) {
            if (!(presentations[i] instanceof IJomtPresentation)) {
                continue;
            }
            IJomtPresentation p = (IJomtPresentation) presentations[i];
            // For example, if p sits in group G and G sits in frame F, p is skipped when either G
            // or F is also being moved.
            if (isInMovingContainer(p, moving)) {
                continue;
            }
            p.move(offset);
        }
    }

    /**
     * 図要素を囲むコンテナのどれかが一緒に移動するかどうかを返します。
     */
    private static boolean isInMovingContainer(IJomtPresentation p, List moving) {
        // Climbs the container chain until it ends in null or comes back to p itself.
        IJomtPresentation container = p.getContainer();
        while (container != null && container != p) {
            if (moving.contains(container)) {
                return true;
            }
            container = container.getContainer();
        }
        return false;
    }
}
