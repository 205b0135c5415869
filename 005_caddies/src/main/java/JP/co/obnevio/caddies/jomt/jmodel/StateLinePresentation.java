/*
 * Draws a state invariant on a timing diagram as a nearly flat rectangle whose position and size
 * come from other presentations. Its left edge and width come from its time-unit server (server
 * 0), and its vertical position comes from the centre of the lifeline's state-condition label.
 * That label is found through the invariant's covered classifier role and the invariant's index in
 * that role's constraints. Moving the line also moves attached time constraints and timing
 * messages, along with any constraint tied to this line's slot in each message. In compact mode
 * the bounds are placed below the lifeline's top edge.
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

public class StateLinePresentation extends RectPresentation implements
		IStateLinePresentation {

	private static final long serialVersionUID = 2053640343286454959L;
	private static final double DEFAULT_WIDTH = 50;
	private static final double Y_OFFSET = 10;

	private static final double HEIGHT = 30.0;

	@Override
	public void move(Vec2d v) {
		super.move(v);

		// Only clients that are IJomtPresentation are moved; any other clients stay where they
		// are.
		Iterable<IJomtPresentation> presentations = Iterables.filter(getClients(), IJomtPresentation.class);
		for (IJomtPresentation client : presentations) {
			if (client instanceof ITimingTimeConstraintPresentation) {
				client.move(v);

			} else if (client instanceof ITimingMessagePresentation) {
				ITimingMessagePresentation tm = (ITimingMessagePresentation) client;
				tm.move(v);

				// The matching constraint is the one whose server index equals this line's
				// position among the message's servers.
				ITimingTimeConstraintPresentation c = getTimeConstraint(tm, tm.getServers().indexOf(this));
				if (c != null) {
					c.move(v);
				}
			}
		}
	}

	/**
	 * Returns the first time-constraint client of the given presentation whose server index equals
	 * index, or null if none matches.
	 */
	private ITimingTimeConstraintPresentation getTimeConstraint(IUPresentation client, int index) {
		return client.getClients().stream()
			.filter(ITimingTimeConstraintPresentation.class::isInstance)
			.map(ITimingTimeConstraintPresentation.class::cast)
			.filter((presentation) -> {
				return presentation.getServerIndex() == index;
			}).findFirst().orElse(null);
	}

	public ILifelinePresentation getLifelinePresentation() {
		UClassifierRole clsRole = getCoveredLifeline();
		if (clsRole == null)
			return null;
		// Gives null when the role has no lifeline presentation; otherwise it returns the role's
		// first lifeline presentation.
		return Iterables.getFirst(JomtUtilities.cast(
			ILifelinePresentation.class, clsRole.getPresentations()), null);
	}

	private UClassifierRole getCoveredLifeline() {
		UStateInvariant stateInv = (UStateInvariant) getModel();
		if (stateInv == null) {
			return null;
		}
		// Only covered elements that are classifier roles count, and the first one is used.
		return Iterables.getFirst(
			Iterables.filter(stateInv.getCovereds(), UClassifierRole.class), null);
	}

	public ILabelPresentation getStateConditionPresentation() {
		UClassifierRole r = getCoveredLifeline();
		if (r == null)
			return null;

		UConstraint cs = ((UStateInvariant) getModel()).getInvariant();
		// The label is found by position: the invariant's index in the role's constraints is the
		// index passed to the lifeline, and -1 gives null.
		int index = r.getConstraints().indexOf(cs);

		ILifelinePresentation lifeline = getLifelinePresentation();
		if (index != -1 && lifeline != null)
			return lifeline.getStateConditionPresentation(index);
		else
			return null;
	}

	public ITimeUnitPresentation getTimeUnitPresentation() {
		return (ITimeUnitPresentation) getServer(0);
	}

	@Override
	public Rectangle2d getRect() {
		Pnt2d l = getLocation();
		// The rect is 0.01 high, so the line has almost no height; attributesEqual compares this
		// rect.
		return new Rectangle2d(l.x, l.y, getWidth(), 0.01);
	}

	/**
	 * 境界矩形を返す。 コンパクトモードの場合は、ライフラインの上端を基準に配置する。
	 *
	 * @return 境界矩形
	 */
	@Override
	public Rectangle2d getBoundsRect() {
		Rectangle2d r = super.getBoundsRect();
		if (isCompactMode()) {
			// The top edge becomes the lifeline's top plus 10, so a lifeline at y 100 puts the
			// line at 110, and the height is replaced by getHeight().
			double y = getLifelinePresentation().getBoundsRect().getMinY() + Y_OFFSET;
			r.setRect(r.getX(), y, r.getWidth(), getHeight());
		}
		return r;
	}

	private boolean isCompactMode() {
		if (diagram instanceof UTimingDiagram) {
			return ((UTimingDiagram) diagram).isCompactMode();
		}
		return false;
	}

	@Override
	public double getWidth() {
		ITimeUnitPresentation tp = getTimeUnitPresentation();
		// With no time unit the width falls back to 50.
		return (tp != null) ? tp.getWidth() : DEFAULT_WIDTH;
	}

	@Override
	public double getHeight() {
		if (isCompactMode()) {
			// Height is the condition label's height plus 20, at least 30: a label 16 high gives 36.
			ILabelPresentation cp = getStateConditionPresentation();
			if (cp == null) {
				return HEIGHT;
			}
			return Math.max(HEIGHT, cp.getLabelHeight() + 20);
		} else {
			return super.getHeight();
		}
	}

	@Override
	public Pnt2d getLocation() {
		ILabelPresentation cp = getStateConditionPresentation();
		ITimeUnitPresentation tp = getTimeUnitPresentation();
		if (cp != null && tp != null) {
			// The location is derived whenever both the label and the time unit exist; otherwise
			// the stored location is used.
			return new Pnt2d(tp.getMinX(), cp.getCenterY());
		}
		return super.getLocation();
	}

	public double getRatioX(double x) {
		Rectangle2d r = getBoundsRect();
		// This maps x to its fraction across the bounds; with x at 100, width 50 and x 125, the
		// result is 0.5.
		return (x - r.x) / (double)r.width;
	}

	public double getRatioY(double y) {
		return 1.0;
	}

	@Override
	public void restoreState(Hashtable h) {
		setChanged();
		super.restoreState(h);
	}

	@Override
	public void validate(JomtEntityStore d) {
		if (getLifelinePresentation() == null) {
			nullErrorMsg(this, "lifeline");

		}
		// Exactly one server is required, and it must resolve to a time unit.
		if (getServerNum() == 1) {
			if (getTimeUnitPresentation() == null) {
				nullErrorMsg(this, "time unit");
			}
		} else {
			sizeErrorMsg(getServers(), "server's size should be 1");
		}
		super.validate(d);
	}

	@Override
	public boolean attributesEqual(UPresentation o) {
		if (!(o instanceof StateLinePresentation)) {
			return false;
		}
		StateLinePresentation sp = (StateLinePresentation) o;
		// Two lines differ when their derived rects differ, even if their stored attributes match.
		if (!sp.getRect().equals(getRect())) {
			return false;
		}
		return super.attributesEqual(sp);
	}
}
