/*
 * Draws a labelled frame whose width follows the lifelines its model covers. Its gates are the
 * activation clients that name this frame as their father. getCoveredClassifierRoles finds those
 * lifelines on the same diagram, updateBody fits the left edge and width around them, and
 * updateGatesHorizontally moves each connected gate onto the left or right edge. update reruns
 * updateBody after each observed change unless updates are suppressed or the presentation is
 * invalid.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * 相互作用の利用（"ref" の枠）。覆うライフラインの上に置かれ、枠の左右の辺にゲート（活性区間）を持ちます。
 */
public class InteractionUsePresentation extends LabelPresentation implements IInteractionUsePresentation {

	static final long serialVersionUID = -1046953290823460125L;

	/** 見出しの文字 */
	public static final String HEAD_NAME = "ref";

	/** 見出しの文字の周りの余白 */
	private static final double HEAD_MARGIN = 5;

	/** 覆うライフラインの外側に取る余白 */
	private static final double BODY_MARGIN = 10;

	public InteractionUsePresentation() {
	}

	@Override
	public UInteractionUse getInteractionUse() {
		// Returns null when the model is absent or of another type; getLabel and
		// getCoveredClassifierRoles then fall back.
		return model instanceof UInteractionUse ? (UInteractionUse) model : null;
	}

	/**
	 * 名前（参照先の相互作用があれば "名前 : 参照先"）。
	 */
	@Override
	public String getLabel() {
		UInteractionUse use = getInteractionUse();
		if (use == null) {
			return super.getLabel();
		}
		String name = use.getNameString() == null ? "" : use.getNameString();
		UInteraction ref = use.getRefersTo();
		if (ref != null && ref.getNameString() != null && ref.getNameString().length() > 0) {
			// Name "A" with reference "B" gives "A : B", and an empty name gives "B"; a missing or
			// unnamed reference leaves "A".
			return name.length() == 0 ? ref.getNameString() : name + " : " + ref.getNameString();
		}
		return name;
	}

	@Override
	public double getNameWidth() {
		return getTextWidth(getFont(), getLabel());
	}

	@Override
	public double getNameHeight() {
		return getSingleLineHeight(getFont(), getLabel());
	}

	@Override
	public double getHeadNameWidth() {
		// Puts one margin before the text and two after: a text 20 wide gives 5 + 20 + 10 = 35.
		return HEAD_MARGIN + getTextWidth(getFont(), HEAD_NAME) + 2 * HEAD_MARGIN;
	}

	@Override
	public double getHeadNameHeight() {
		return HEAD_MARGIN + getSingleLineHeight(getFont(), HEAD_NAME) + HEAD_MARGIN;
	}

	@Override
	public double getMinWidth() {
		// Adds the head tab, the label and two margins; a 35-wide tab with a 40-wide label gives
		// 85.
		return getHeadNameWidth() + getNameWidth() + 2 * HEAD_MARGIN;
	}

	@Override
	public double getMinHeight() {
		return getHeadNameHeight() + getNameHeight() + HEAD_MARGIN;
	}

	// ---- gates and messages ----

	/** 枠の辺にあるゲート（この枠を親に持つ活性区間）。 */
	private List getGates() {
		// Rebuilt on every call from the clients; because identity is compared, activations whose
		// father is another presentation are left out.
		List gates = new ArrayList();
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object c = it.next();
			if (c instanceof IActivationPresentation && ((IActivationPresentation) c).getFather() == this) {
				gates.add(c);
			}
		}
		return gates;
	}

	/** ゲートに入るメッセージ。 */
	@Override
	public List getAllIncomingMessages() {
		List result = new ArrayList();
		for (Iterator it = getGates().iterator(); it.hasNext();) {
			result.addAll(((IActivationPresentation) it.next()).getAllIncomeMessages());
		}
		return result;
	}

	/** ゲートから出るメッセージ。 */
	@Override
	public List getAllOutgoingMessages() {
		List result = new ArrayList();
		for (Iterator it = getGates().iterator(); it.hasNext();) {
			result.addAll(((IActivationPresentation) it.next()).getAllOutMessages());
		}
		return result;
	}

	@Override
	public List getAllRelatedMessages() {
		// Starts from the fresh incoming list and appends only the outgoing messages not already
		// in it, so a message touching gates at both ends appears once.
		List result = getAllIncomingMessages();
		for (Iterator it = getAllOutgoingMessages().iterator(); it.hasNext();) {
			Object m = it.next();
			if (!result.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	@Override
	public IActivationPresentation getTopGatePs() {
		return extremeGate(true);
	}

	@Override
	public IActivationPresentation getBottomGatePs() {
		return extremeGate(false);
	}

	private IActivationPresentation extremeGate(boolean top) {
		IActivationPresentation best = null;
		for (Iterator it = getGates().iterator(); it.hasNext();) {
			IActivationPresentation g = (IActivationPresentation) it.next();
			// Top keeps the smallest min Y and bottom the largest max Y; a tie keeps the earlier
			// gate, and no gates gives null.
			if (best == null || (top ? g.getMinY() < best.getMinY() : g.getMaxY() > best.getMaxY())) {
				best = g;
			}
		}
		return best;
	}

	/**
	 * メッセージのこの枠の側の端。メッセージがこの枠のゲートにつながっていなければ null。
	 */
	@Override
	public Pnt2d getEndPoint(IMessagePresentation mp) {
		List gates = getGates();
		// The target is checked first, so a message running between two gates of this frame
		// reports its target end.
		if (gates.contains(mp.getTargetPresentation())) {
			return mp.getTargetEndPnt();
		}
		if (gates.contains(mp.getSourcePresentation())) {
			return mp.getSourceEndPnt();
		}
		return null;
	}

	@Override
	public IMessagePresentation getTopMessage() {
		return extremeMessage(true);
	}

	@Override
	public IMessagePresentation getBottomMessage() {
		return extremeMessage(false);
	}

	private IMessagePresentation extremeMessage(boolean top) {
		IMessagePresentation best = null;
		double bestY = 0;
		for (Iterator it = getAllRelatedMessages().iterator(); it.hasNext();) {
			IMessagePresentation mp = (IMessagePresentation) it.next();
			Pnt2d p = getEndPoint(mp);
			// Messages with no end on this frame are skipped; bestY is compared only once best is
			// set, and a tie keeps the first message.
			if (p != null && (best == null || (top ? p.y < bestY : p.y > bestY))) {
				best = mp;
				bestY = p.y;
			}
		}
		return best;
	}

	/**
	 * ゲートを枠の左右の辺に置きます。相手の端が枠の中心より左なら左辺、右なら右辺です。
	 * maxEndpointX が枠の右端より右なら、枠をそこまで広げます。
	 */
	@Override
	public void updateGatesHorizontally(double maxEndpointX) {
		// Only widens, keeping the left edge; the 0 that updateBody passes leaves the width alone
		// whenever the right edge lies past 0.
		if (maxEndpointX > getMaxX()) {
			setWidth(maxEndpointX - getMinX());
		}
		double center = getCenterX();
		for (Iterator it = getGates().iterator(); it.hasNext();) {
			IActivationPresentation gate = (IActivationPresentation) it.next();
			List msgs = gate.getAllMessages();
			// Gates with no messages or no opposite activation keep their place.
			if (msgs.isEmpty()) {
				continue;
			}
			IActivationPresentation opposite = gate.getOppositeAp();
			if (opposite == null) {
				continue;
			}
			// A point strictly left of center picks the left edge, otherwise the right: a frame
			// from 100 to 300 with the opposite at 150 uses edge 100.
			double edge = opposite.getCenterX() < center ? getMinX() : getMaxX();
			Pnt2d loc = gate.getLocation();
			// Centres the gate on the edge, so edge 100 and gate width 10 give x = 95; y is kept.
			double x = edge - gate.getWidth() / 2;
			if (loc.x != x) {
				gate.setLocation(new Pnt2d(x, loc.y));
			}
		}
	}

	/**
	 * 親の複合フラグメント。無ければ null。
	 */
	@Override
	public ICombinedFragmentPresentation getParentCombinedFragment() {
		IRectPresentation c = getContainer();
		return c instanceof ICombinedFragmentPresentation ? (ICombinedFragmentPresentation) c : null;
	}

	/**
	 * 覆うライフライン（モデルの covered のうち、この図にある図要素）。
	 */
	@Override
	public Set getCoveredClassifierRoles() {
		Set result = new HashSet();
		UInteractionUse use = getInteractionUse();
		if (use == null) {
			return result;
		}
		for (Iterator it = use.getCovereds().iterator(); it.hasNext();) {
			Object covered = it.next();
			if (!(covered instanceof UModelElement)) {
				continue;
			}
			for (Iterator ps = ((UModelElement) covered).getPresentations().iterator(); ps.hasNext();) {
				Object p = ps.next();
				// Only lifeline presentations on this frame's diagram count, so the same lifeline
				// shown elsewhere does not affect the width.
				if (p instanceof IClassifierRolePresentation
						&& ((IClassifierRolePresentation) p).getDiagram() == getDiagram()) {
					result.add(p);
				}
			}
		}
		return result;
	}

	/**
	 * 枠の左右を、覆うライフラインの外側に余白を取った位置に合わせ、ゲートを辺に置き直します。
	 */
	@Override
	public void updateBody() {
		Set roles = getCoveredClassifierRoles();
		if (!roles.isEmpty()) {
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (Iterator it = roles.iterator(); it.hasNext();) {
				Rectangle2d r = ((IClassifierRolePresentation) it.next()).getRect();
				min = Math.min(min, r.getMinX());
				max = Math.max(max, r.getMaxX());
			}
			// Lifelines spanning 120 to 380 give x = 110 and width 280, or the minimum width if
			// that is larger.
			double x = min - BODY_MARGIN;
			double w = Math.max(max + BODY_MARGIN - x, getMinWidth());
			// Location and width are set only when one of them differs; the top Y is kept.
			if (x != getMinX() || w != getWidth()) {
				setLocation(new Pnt2d(x, getMinY()));
				setWidth(w);
			}
		}
		// Runs even with no covered lifelines, placing the gates against the current edges.
		updateGatesHorizontally(0);
	}

	/**
	 * ゲートや覆うライフラインが変わったとき、枠を合わせ直します。
	 */
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		if (!isSuppressUpdate() && isValid()) {
			updateBody();
		}
	}
}
