/*
 * Draws a state invariant as a horizontal segment on a timing diagram. The segment takes its x
 * position and width from its time unit (server 0) and its y position from the vertical centre of
 * its state condition label on the covered lifeline. Outside compact mode, getPoints returns two
 * end points. For continuous invariants those end points are tilted along a slope that spans the
 * chain of neighbouring lines sharing the same condition; neighbours are found through the time
 * unit's previous and next units and an identical lifeline. In compact mode the bounds are pinned
 * just below the lifeline's top, and no points are produced. Moving the line also moves the time
 * constraints and messages attached to it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import com.google.common.collect.Iterables;

import java.util.Hashtable;

public class StateLinePresentation extends RectPresentation  implements IStateLinePresentation {
    private static final long serialVersionUID = 2053640343286454959L;

    /**
     * Width used when no time unit is attached as server 0.
     */
    private static final double DEFAULT_WIDTH = 50d;

    /**
     * Compact mode only: the gap between the lifeline's top bound and the top of this line's
     * bounds.
     */
    private static final double Y_OFFSET = 10d;

    /**
     * Minimum compact-mode height, and the height used when no condition label is found.
     */
    private static final double HEIGHT = 30d;

    public StateLinePresentation() {
    }

    @Override
    public void move(Vec2d svec) {
        // Moves itself first, then its clients by the same vector. For each message, the time
        // constraint attached to the message end at this line (matched by this line's position in
        // the message's server list) is moved too, so it stays with that end.
        super.move(svec);
        for (IJomtPresentation pre : Iterables.filter(getClients(), IJomtPresentation.class)) {
            if (pre instanceof ITimingTimeConstraintPresentation) {
                pre.move(svec);
            } else if (pre instanceof ITimingMessagePresentation) {
                ITimingMessagePresentation mes = (ITimingMessagePresentation) pre;
                mes.move(svec);
                ITimingTimeConstraintPresentation con = getTimeConstraint(mes,
                        mes.getServers().indexOf(this));
                if (con != null) {
                    con.move(svec);
                }
            }
        }
    }

    /**
     * Returns the first client of the message that is a time constraint with the given server
     * index, or null if there is none.
     */
    private ITimingTimeConstraintPresentation getTimeConstraint(IUPresentation mes,
            int serverIndex) {
        return mes.getClients().stream().filter(ITimingTimeConstraintPresentation.class::isInstance)
                .map(ITimingTimeConstraintPresentation.class::cast)
                .filter(con -> con.getServerIndex() == serverIndex).findFirst().orElse(null);
    }

    /**
     * このElementに対応するライフラインを返す
     */
    @Override
    public ILifelinePresentation getLifelinePresentation() {
        // Null when the invariant covers no classifier role.
        UClassifierRole role = getCoveredLifeline();
        if (role == null) {
            return null;
        }
        return JomtUtilities.getFirst(ILifelinePresentation.class, role.getPresentations());
    }

    private UClassifierRole getCoveredLifeline() {
        // The model must be a UStateInvariant, otherwise the cast throws ClassCastException; a
        // null model yields null.
        UStateInvariant invariant = (UStateInvariant) getModel();
        if (invariant == null) {
            return null;
        }
        return JomtUtilities.getFirst(UClassifierRole.class, invariant.getCovereds());
    }

    @Override
    public ILabelPresentation getStateConditionPresentation() {
        UClassifierRole role = getCoveredLifeline();
        if (role == null) {
            return null;
        }
        UStateInvariant invariant = (UStateInvariant) getModel();
        UConstraint con = invariant.getInvariant();
        // The label is matched by position: the index of the invariant's constraint in the role's
        // constraint list selects the lifeline's state condition presentation at that index. For
        // example, the constraint at index 2 maps to the third label, so both lists must stay in
        // the same order.
        int index = role.getConstraints().indexOf(con);
        ILifelinePresentation lifeline = getLifelinePresentation();
        // An index of -1 means the constraint is not among the role's constraints.
        if (index == -1 || lifeline == null) {
            return null;
        } else {
            return lifeline.getStateConditionPresentation(index);
        }
    }

    @Override
    public ITimeUnitPresentation getTimeUnitPresentation() {
        // The time unit is server 0, and the cast fails if server 0 has another type; validate
        // checks that there is exactly one server.
        return (ITimeUnitPresentation) getServer(0);
    }

    @Override
    public Rectangle2d getRect() {
        Pnt2d p = getLocation();
        // A near-zero height, so this rect is effectively the line itself; attributesEqual
        // compares it.
        return new Rectangle2d(p.x, p.y, getWidth(), 0.01);
    }

    @Override
    public Rectangle2d getBoundsRect() {
        Rectangle2d rect = super.getBoundsRect();
        if (isCompactMode()) {
            // Needs a lifeline. For example, a lifeline top at 100 puts this box's top at 110,
            // with the height taken from getHeight.
            double lineY = getLifelinePresentation().getBoundsRect().getMinY() + Y_OFFSET;
            rect.setRect(rect.getX(), lineY, rect.getWidth(), getHeight());
        }
        return rect;
    }

    private boolean isCompactMode() {
        // Only a timing diagram can be in compact mode.
        if (diagram instanceof UTimingDiagram) {
            return ((UTimingDiagram) diagram).isCompactMode();
        }
        return false;
    }

    @Override
    public double getWidth() {
        ITimeUnitPresentation timeUnit = getTimeUnitPresentation();
        return timeUnit != null ? timeUnit.getWidth() : DEFAULT_WIDTH;
    }

    @Override
    public double getHeight() {
        if (isCompactMode()) {
            ILabelPresentation cons = getStateConditionPresentation();
            if (cons == null) {
                return HEIGHT;
            }
            // For example, a label 14 high gives max(30, 34) = 34, while a label 8 high gives
            // max(30, 28) = 30.
            return Math.max(HEIGHT, cons.getLabelHeight() + 20);
        }
        return super.getHeight();
    }

    @Override
    public Pnt2d getLocation() {
        ILabelPresentation cons = getStateConditionPresentation();
        ITimeUnitPresentation time = getTimeUnitPresentation();
        if (cons == null || time == null) {
            return super.getLocation();
        }
        // Starts at the time unit's left edge, level with the condition label's centre; falls back
        // to the stored location if either is missing.
        return new Pnt2d(time.getMinX(), cons.getCenterY());
    }

    @Override
    public double getRatioX(double x) {
        Rectangle2d r = getBoundsRect();
        // Fraction across the bounds: r.x gives 0 and the right edge gives 1; for example, x = r.x
        // + 25 with a width of 50 gives 0.5.
        return (x - r.x) / r.width;
    }

    @Override
    public double getRatioY(double y) {
        return 1;
    }

    @Override
    public IStateLinePresentation getPrevious() {
        ITimeUnitPresentation timeUnit = getTimeUnitPresentation();
        if (timeUnit == null) {
            return null;
        }
        // The neighbour is the state line among the previous time unit's clients that sits on the
        // same lifeline.
        return findStateLinePresentation(timeUnit.getPrevious(), getLifelinePresentation());
    }

    @Override
    public IStateLinePresentation getNext() {
        ITimeUnitPresentation timeUnit = getTimeUnitPresentation();
        if (timeUnit == null) {
            return null;
        }
        return findStateLinePresentation(timeUnit.getNext(), getLifelinePresentation());
    }

    private IStateLinePresentation findStateLinePresentation(IUPresentation timeUnit,
            ILifelinePresentation lifeline) {
        if (timeUnit == null) {
            return null;
        }
        for (IStateLinePresentation state : Iterables
                .filter(timeUnit.getClients(), IStateLinePresentation.class)) {
            // Lifelines are compared by identity.
            if (state.getLifelinePresentation() == lifeline) {
                return state;
            }
        }
        return null;
    }

    @Override
    public boolean isContinuous() {
        // Compact mode never draws continuous (sloped) lines.
        if (isCompactMode()) {
            return false;
        }
        UStateInvariant invariant = (UStateInvariant) getModel();
        if (invariant == null) {
            return false;
        }
        return ModelKindUtil.isContinuous(invariant);
    }

    @Override
    public Pnt2d[] getPoints() {
        Rectangle2d r = getBoundsRect();
        if (isCompactMode()) {
            // Compact mode has no points.
            return null;
        }
        double theta = calculateSlope();
        if (theta == 0) {
            // Flat line running from the bounds' top-left corner to its bottom-right corner.
            return new Pnt2d[] { r.getLocation(), getMaxPoint(r) };
        }
        Pnt2d p4 = getDiagnalEnd(this);
        // Both ends are extrapolated along the slope from the chain end to this line's left and
        // right edges. For example, an end at (200,50) with slope 0.5 and r.x = 100 gives y = 0,
        // and maxX = 150 gives y = 25.
        Pnt2d p5 = new Pnt2d(r.x, p4.getY() - theta * (p4.getX() - r.x));
        Pnt2d p6 = new Pnt2d(r.getMaxX(), p4.getY() - theta * (p4.getX() - r.getMaxX()));
        return new Pnt2d[] { p5, p6 };
    }

    private double calculateSlope() {
        if (!isContinuous()) {
            return 0;
        }
        Pnt2d p1 = getDiagnalStart(this);
        Pnt2d p4 = getDiagnalEnd(this);
        // Rise over run between the start and end of the chain of continuous lines that share a
        // condition.
        return (p4.y - p1.y) / (p4.x - p1.x);
    }

    private Pnt2d getDiagnalStart(IStateLinePresentation pre) {
        // Walks back while the previous line is continuous and has the same condition label; the
        // start is the location of the earliest line reached.
        IStateLinePresentation prevState = pre.getPrevious();
        if (prevState != null && prevState.isContinuous()
                && prevState.getStateConditionPresentation() == pre.getStateConditionPresentation()) {
            return getDiagnalStart(prevState);
        } else {
            return pre.getLocation();
        }
    }

    private Pnt2d getDiagnalEnd(IStateLinePresentation pre) {
        // Walks forward. With no next line it ends at the bottom-right corner of the last bounds.
        // A continuous next line with the same label is followed further; any other next line ends
        // the diagonal at that line's start.
        IStateLinePresentation nextState = pre.getNext();
        if (nextState == null) {
            Rectangle2d rect = pre.getBoundsRect();
            return getMaxPoint(rect);
        } else if (nextState.isContinuous() && nextState.getStateConditionPresentation() == pre
                .getStateConditionPresentation()) {
            return getDiagnalEnd(nextState);
        } else {
            return nextState.getLocation();
        }
    }

    private Pnt2d getMaxPoint(Rectangle2d r) {
        return new Pnt2d(r.getMaxX(), r.getMaxY());
    }

    @Override
    public void restoreState(Hashtable hash) {
        // Marks the presentation changed before delegating the restore.
        setChanged();
        super.restoreState(hash);
    }

    @Override
    public void validate(JomtEntityStore e) {
        if (getLifelinePresentation() == null) {
            nullErrorMsg(this, "lifeline");
        }
        // The time unit check runs only when exactly one server exists, because
        // getTimeUnitPresentation reads server 0.
        if (getServerNum() != 1) {
            sizeErrorMsg(getServers(), "server's size should be 1");
        } else if (getTimeUnitPresentation() == null) {
            nullErrorMsg(this, "time unit");
        }
        super.validate(e);
    }

    @Override
    public boolean attributesEqual(UPresentation presentation) {
        if (!(presentation instanceof StateLinePresentation)) {
            return false;
        }
        StateLinePresentation p = (StateLinePresentation) presentation;
        // Equal only if continuity and the line rect (location and width) match, before the
        // superclass attributes are compared.
        if (p.isContinuous() != isContinuous()) {
            return false;
        }
        if (!p.getRect().equals(getRect())) {
            return false;
        }
        return super.attributesEqual(p);
    }
}
