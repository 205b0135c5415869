/*
 * Moves a set of diagram presentations by one offset inside a document transaction, then resets
 * the saved points of paths that were not among the moved elements. Callers fill the offset, start
 * point, targets, path map and suspension flag through the setters. execute changes nothing in the
 * document unless a current project, a diagram and the first three of those values exist.
 * Subclasses override applyMove to choose which elements move.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
オブジェクトを移動する。
 */
public class AdjustSpaceCommand extends BaseCommand {

    /**
     * Taken from the current diagram view when still null at execute time; execute stops if no
     * diagram is found.
     */
    protected UDiagram diagram;

    /**
     移動の開始座標
     */
    protected Pnt2d startPoint;

    protected Vec2d moveOffset;

    /**
     移動対象の要素を保持します。
     */
    protected Collection targets;
    /**
     四線の座標を保持しています。
     */
    protected Map pathPoints;

    /**
     * Passed to the view manager in execute's finally block, so the default false turns view
     * updates back on after every run, including early returns and failures.
     */
    protected boolean suspendView = false;



    @Override
    public void execute() {
        try {
            Project proj = AppContext.projectManager.getCurrentProject();
            if (proj == null) {
                return;
            }

            EntityStore doc = proj.doc;
            if (diagram == null && AppContext.applicationContext != null) {
                DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
                if (diagramView != null) {
                    diagram = diagramView.getDiagram();
                }
            }

            if (diagram == null) {
                return;
            }

            if (startPoint == null || moveOffset == null || targets == null) {
                return;
            }

            // Replaces the caller's collection with a new ArrayList of the same elements; the
            // offset argument plays no part in the copy.
            targets = copyToList(targets, moveOffset);
            if (!hasTargets(targets)) {
                return;
            }
            try {
                // Both catch branches abort before reporting, so a partly applied move is never
                // committed.
                doc.beginTransaction();

                applyMove();

                doc.commitTransaction();
            } catch (BadTransactionException ex) {
                doc.abortTransaction();
                ErrorReporter.showException(ex);
            } catch (Exception ex) {
                doc.abortTransaction();
                ErrorReporter.showException(ex);
            }

        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        } finally {
            if (AppContext.viewManager != null) {
                AppContext.viewManager.setUpdateSuspended(suspendView);
            }
        }
    }

    protected boolean hasTargets(Collection targets) {
        return !targets.isEmpty();
    }

    protected void applyMove() {
        moveElements(targets, moveOffset);        //このメソッド内でオブジェクトの移動を行う
        restorePathPoints(targets);
    }

    /**
     * Every element must be an IJomtPresentation, or toArray throws ArrayStoreException. The
     * MoveCommand runs without its own transaction because execute already opened one around
     * applyMove.
     */
    protected void moveElements(Collection pres, Vec2d moveOffset) {
        MoveCommand moveCommand = new MoveCommand();
        moveCommand.setPresentations((IUPresentation[]) pres.toArray(new IJomtPresentation[]{}));
        moveCommand.setOffset(moveOffset);
        moveCommand.setUseTransaction(false);
        executeCommand(moveCommand);
    }

    protected List copyToList(Collection pres, Vec2d moveOffset) {
        List list = new ArrayList();
        list.addAll(pres);
        return list;
    }

    /**
     * setPathPoints must have supplied a map from each IPathPresentation to its saved Pnt2d array.
     * Paths in pres are left alone. Any other path gets its saved array without the first and last
     * entries, so 5 saved points become 3, copied from indices 1 to 3.
     */
    protected void restorePathPoints(Collection pres) {
        for (Iterator i = pathPoints.keySet().iterator(); i.hasNext();) {
            IPathPresentation pathPre = (IPathPresentation) i.next();
            if (pres.contains(pathPre)) {
            } else {
                Pnt2d pnts[] = (Pnt2d[]) pathPoints.get(pathPre);
                Pnt2d[] points = new Pnt2d[pnts.length - 2];
                System.arraycopy(pnts, 1, points, 0, points.length);
                pathPre.setPoints(points);
            }
        }
    }

    protected Rectangle2d getBounds(IJomtPresentation pre) {
        return pre.getBoundsRect();
    }

    public void setStartPoint(Pnt2d pnt) {
        startPoint = pnt;
    }

    public void setMoveOffset(Vec2d vec) {
        moveOffset = vec;
    }

    public void setTargets(Collection selections) {
        targets = selections;
    }

    public void setSuspendView(boolean b) {
        suspendView = b;
    }

    public void setPathPoints(Map map) {
        pathPoints = map;
    }
}
