/*
 * Moves a swimlane to a new place among its neighbours by dropping it at a point. execute picks a
 * direction by comparing the point with the lane's minimum edge: horizontal lanes go down or up
 * along y, and vertical lanes go right or left along x. Each direction walks the linked neighbours
 * from the lane toward the point to find the block of lanes it passes over. It shifts that block
 * back by one lane size, moves the lane to the far end of the block, and relinks the lane list.
 * All of this runs in one transaction that is aborted on failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.List;

public class MoveSwimlaneCommand extends BaseCommand {

    /**
     * Holds at most one lane, replaced on each setSwimlane call. It stays null until setSwimlane
     * is called, so that call must come before execute.
     */
    private List swimlanes = null;

    private Pnt2d location = null;

    private EntityStore entityStore;

    public void setSwimlane(ISwimlanePresentation swimlane) {
        swimlanes = new ArrayList();
        swimlanes.add(swimlane);
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        if (swimlanes.size() == 0) {
            return;
        }
        if (location == null) {
            return;
        }
        // Kept in a field so the transaction calls in the catch blocks use the same store.
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            entityStore.beginTransaction();
            moveSwimlanes(swimlanes);

            entityStore.commitTransaction();
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            entityStore.abortTransaction();
        } catch (Exception exc) {
            entityStore.abortTransaction();
            ErrorReporter.showException(exc);
        }

    }

    private void moveSwimlanes(List swimlanes) {
        for (int i = 0; i < swimlanes.size(); i++) {
            ISwimlanePresentation swimlane = (ISwimlanePresentation) swimlanes.get(i);
            // A point past the lane's minimum edge on its axis moves the lane forward (down or
            // right), and a point at or before that edge moves it back (up or left). Example: a
            // vertical lane with minX 100 dropped at x 250 goes right; dropped at x 100 it goes
            // left.
            if (swimlane.isHorizontal()) {
                if (swimlane.getMinY() < location.y) {
                    moveLaneDown(swimlane);
                } else {
                    moveLaneUp(swimlane);
                }
            } else {
                if (swimlane.getMinX() < location.x) {
                    moveLaneRight(swimlane);
                } else {
                    moveLaneLeft(swimlane);
                }
            }
        }
    }

    /**
     * The following lanes up to the point shift left by the moving lane's width, and the lane
     * moves so that its right edge lands on the last shifted lane's right edge. Example: A
     * [0,100], B [100,150], C [150,250], A dropped at x 160: B and C are crossed, B becomes [0,50]
     * and C becomes [50,150], and A moves by 250-100=150 to [150,250].
     */
    private void moveLaneRight(ISwimlanePresentation movingSwimlane) {
        double swimlaneWidth = movingSwimlane.getWidth();
        // This starting value is replaced below once the end lane is known.
        Vec2d moveVector = new Vec2d(-swimlaneWidth, 0);

        ISwimlanePresentation startPart = movingSwimlane.getNextLane();
        // A lane that is already last has nothing to pass, so it stays where it is.
        if (startPart == null) {
            return;
        }

        ISwimlanePresentation endPart = null;

        // endPart becomes the last following lane that starts at or before the target location
        ISwimlanePresentation swimlane = startPart;
        while (true) {
            if (swimlane == null) {
                break;
            }
            if (swimlane.getMinX() > location.x) {
                break;
            }
            endPart = swimlane;
            swimlane = swimlane.getNextLane();
        }
        // If the point is still before the next lane's start, no lane is crossed and nothing
        // moves.
        if (endPart == null) {
            return;
        }

        moveVector.set(endPart.getMaxX() - movingSwimlane.getMaxX(), 0);
        Vec2d insideMoveVector = new Vec2d(-swimlaneWidth, 0);
        // Runs while every lane still has its old position, and receives the lane, its offset, the
        // crossed block and the block's offset.
        PartitionUtil.moveOtherPresenations(movingSwimlane, moveVector, startPart, endPart, insideMoveVector);

        ISwimlanePresentation nextMoving = movingSwimlane.getNextLane();
        // The next link is detached only while move runs and is restored straight after.
        movingSwimlane.setNextLane(null);
        movingSwimlane.move(moveVector);
        movingSwimlane.setNextLane(nextMoving);

        ISwimlanePresentation nextEnd = endPart.getNextLane();
        endPart.setNextLane(null);
        // The block shift starts at startPart, with endPart's next link detached for it and
        // restored afterwards, so the shift stops at endPart.
        startPart.move(insideMoveVector, false, true, false);
        endPart.setNextLane(nextEnd);

        // Takes the moving lane out of the chain: startPart takes over its previous neighbour, and
        // that neighbour, if any, now points forward to startPart. insertNextLane then puts the
        // lane after endPart.
        startPart.setPreviousLane(movingSwimlane.getPreviousLane());
        if (movingSwimlane.getPreviousLane() != null) {
            movingSwimlane.getPreviousLane().setNextLane(startPart);
        }

        endPart.insertNextLane(movingSwimlane);
    }

    /**
     * The leftward mirror of moveLaneRight: the crossed block lies before the lane and shifts
     * right by its width, and the lane's left edge lands on the leftmost crossed lane's left edge.
     * Example: A [0,100], B [100,150], C [150,250], C dropped at x 40: B then A are crossed, C
     * moves by 0-150=-150 to [0,100], and A and B each shift by +100.
     */
    private void moveLaneLeft(ISwimlanePresentation movingSwimlane) {
        double swimlaneWidth = movingSwimlane.getWidth();
        Vec2d moveVector = new Vec2d(swimlaneWidth, 0);

        ISwimlanePresentation startPart = movingSwimlane.getPreviousLane();
        if (startPart == null) {
            return;
        }

        ISwimlanePresentation endPart = null;

        // endPart becomes the last preceding lane that ends at or after the target location
        ISwimlanePresentation swimlane = startPart;
        while (true) {
            if (swimlane == null) {
                break;
            }
            // The walk stops at the first preceding lane that ends before the point, so endPart is
            // the leftmost lane still reaching the point.
            if (swimlane.getMaxX() < location.x) {
                break;
            }
            endPart = swimlane;
            swimlane = swimlane.getPreviousLane();
        }
        if (endPart == null) {
            return;
        }

        moveVector.set(endPart.getMinX() - movingSwimlane.getMinX(), 0);
        Vec2d insideMoveVector = new Vec2d(swimlaneWidth, 0);
        // The block bounds are passed low to high, endPart first, which is the reverse order of
        // moveLaneRight.
        PartitionUtil.moveOtherPresenations(movingSwimlane, moveVector, endPart, startPart, insideMoveVector);

        ISwimlanePresentation nextMoving = movingSwimlane.getNextLane();
        movingSwimlane.setNextLane(null);
        movingSwimlane.move(moveVector);
        movingSwimlane.setNextLane(nextMoving);

        startPart.setNextLane(null);
        // The block shift starts at endPart, the lowest lane, with startPart's next link cut so
        // that the shift ends at startPart.
        endPart.move(insideMoveVector, false, true, false);
        startPart.setNextLane(movingSwimlane);

        startPart.setNextLane(movingSwimlane.getNextLane());
        if (movingSwimlane.getNextLane() != null) {
            movingSwimlane.getNextLane().setPreviousLane(startPart);
        }

        // insertPreviousLane puts the moving lane before endPart, at the low end of the shifted
        // block.
        endPart.insertPreviousLane(movingSwimlane);
    }

    /**
     * The counterpart of moveLaneRight for horizontal lanes, using the span and y edges. Following
     * lanes whose minimum y is not past the point shift by minus the span, and the lane's maximum
     * y lands on the last crossed lane's maximum y.
     */
    private void moveLaneDown(ISwimlanePresentation movingSwimlane) {
        double swimlaneWidth = movingSwimlane.getSpan();
        Vec2d moveVector = new Vec2d(0, -swimlaneWidth);

        ISwimlanePresentation startPart = movingSwimlane.getNextLane();
        if (startPart == null) {
            return;
        }

        ISwimlanePresentation endPart = null;

        ISwimlanePresentation swimlane = startPart;
        while (true) {
            if (swimlane == null) {
                break;
            }
            if (swimlane.getMinY() > location.y) {
                break;
            }
            endPart = swimlane;
            swimlane = swimlane.getNextLane();
        }
        if (endPart == null) {
            return;
        }

        moveVector.set(0, endPart.getMaxY() - movingSwimlane.getMaxY());
        Vec2d insideMoveVector = new Vec2d(0, -swimlaneWidth);
        PartitionUtil.moveOtherPresenations(movingSwimlane, moveVector, startPart, endPart, insideMoveVector);

        ISwimlanePresentation nextMoving = movingSwimlane.getNextLane();
        movingSwimlane.setNextLane(null);
        movingSwimlane.move(moveVector);
        movingSwimlane.setNextLane(nextMoving);

        ISwimlanePresentation nextEnd = endPart.getNextLane();
        endPart.setNextLane(null);
        startPart.move(insideMoveVector, false, true, false);
        endPart.setNextLane(nextEnd);

        startPart.setPreviousLane(movingSwimlane.getPreviousLane());
        if (movingSwimlane.getPreviousLane() != null) {
            movingSwimlane.getPreviousLane().setNextLane(startPart);
        }

        endPart.insertNextLane(movingSwimlane);
    }

    /**
     * The counterpart of moveLaneLeft for horizontal lanes. Preceding lanes whose maximum y is not
     * below the point's y shift by plus the span, and the lane's minimum y lands on the first
     * crossed lane's minimum y.
     */
    private void moveLaneUp(ISwimlanePresentation movingSwimlane) {
        double swimlaneWidth = movingSwimlane.getSpan();
        Vec2d moveVector = new Vec2d(0, swimlaneWidth);

        ISwimlanePresentation startPart = movingSwimlane.getPreviousLane();
        if (startPart == null) {
            return;
        }

        ISwimlanePresentation endPart = null;

        ISwimlanePresentation swimlane = startPart;
        while (true) {
            if (swimlane == null) {
                break;
            }
            if (swimlane.getMaxY() < location.y) {
                break;
            }
            endPart = swimlane;
            swimlane = swimlane.getPreviousLane();
        }
        if (endPart == null) {
            return;
        }

        moveVector.set(0, endPart.getMinY() - movingSwimlane.getMinY());
        Vec2d insideMoveVector = new Vec2d(0, swimlaneWidth);
        PartitionUtil.moveOtherPresenations(movingSwimlane, moveVector, endPart, startPart, insideMoveVector);

        ISwimlanePresentation nextMoving = movingSwimlane.getNextLane();
        movingSwimlane.setNextLane(null);
        movingSwimlane.move(moveVector);
        movingSwimlane.setNextLane(nextMoving);

        startPart.setNextLane(null);
        endPart.move(insideMoveVector, false, true, false);
        startPart.setNextLane(movingSwimlane);

        startPart.setNextLane(movingSwimlane.getNextLane());
        if (movingSwimlane.getNextLane() != null) {
            movingSwimlane.getNextLane().setPreviousLane(startPart);
        }

        endPart.insertPreviousLane(movingSwimlane);
    }
}
