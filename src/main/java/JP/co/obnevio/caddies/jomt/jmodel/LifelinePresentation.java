/*
 * Lifeline of a timing diagram, kept as a doubly linked chain through the previous and next
 * fields. The state-condition labels are gathered on each call from its classifier role's
 * constraints that have a label on this same diagram. The state lines are found by scanning every
 * presentation on the diagram and sorting them by left edge. Block widths are recomputed from
 * current label sizes on every call. storeState and restoreState save both neighbour links with an
 * existence flag, so that a cleared link is told apart from a key that was never written.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * タイミング図のライフライン。左に名前の欄、その右に状態条件（クラスロールの状態条件の制約）の欄を持ち、
 * 上下のライフラインと前後につながります。
 */
public class LifelinePresentation extends ObjectPresentation implements ILifelinePresentation {

	static final long serialVersionUID = -4178339570629201836L;

	/**
	 * Neighbour above; null at the top of the chain. setPrevious changes only this side, while
	 * insertPrevious and insertNext keep both sides consistent.
	 */
	protected ILifelinePresentation previous;

	protected ILifelinePresentation next;

	public LifelinePresentation() {
	}

	// ---- state conditions and state lines ----

	/**
	 * 状態条件の図要素（クラスロールの状態条件の制約の順）。
	 */
	@Override
	public List getStateConditionPresentations() {
		// Empty when there is no classifier role. Constraints that are not state conditions, or
		// that have no label on this diagram, are skipped. A result index can therefore differ
		// from the constraint's position among the role's constraints.
		List result = new ArrayList();
		UClassifierRole role = getClassifierRole();
		if (role == null) {
			return result;
		}
		for (Iterator it = role.getConstraints().iterator(); it.hasNext();) {
			Object c = it.next();
			if (!(c instanceof UConstraint) || !ModelKindUtil.isStateCondition((UConstraint) c)) {
				continue;
			}
			ILabelPresentation p = findOnDiagram((UConstraint) c);
			if (p != null) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Compares diagrams by identity and returns the first matching label. The result is null when
	 * the constraint is shown only on other diagrams.
	 */
	private ILabelPresentation findOnDiagram(UConstraint c) {
		for (Iterator it = c.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof ILabelPresentation && ((ILabelPresentation) p).getDiagram() == getDiagram()) {
				return (ILabelPresentation) p;
			}
		}
		return null;
	}

	@Override
	public ILabelPresentation getStateConditionPresentation(int stateConditionNumber) {
		// The list is rebuilt on every call. Negative or too-large numbers give null rather than
		// an exception; with two labels, number 2 returns null.
		List l = getStateConditionPresentations();
		return stateConditionNumber >= 0 && stateConditionNumber < l.size()
				? (ILabelPresentation) l.get(stateConditionNumber) : null;
	}

	/**
	 * このライフラインの状態線（左から順）。
	 */
	@Override
	public List getStateLinePresentations() {
		List result = new ArrayList();
		UDiagram d = getDiagram();
		if (d == null) {
			return result;
		}
		// Matches lifelines by identity, so each call walks every presentation on the diagram.
		for (Iterator it = d.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IStateLinePresentation
					&& ((IStateLinePresentation) p).getLifelinePresentation() == this) {
				result.add(p);
			}
		}
		// Sorting by getMinX gives left-to-right order. Collections.sort is stable, so lines with
		// equal left edges keep their scan order.
		Collections.sort(result, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((IStateLinePresentation) a).getMinX(),
						((IStateLinePresentation) b).getMinX());
			}
		});
		return result;
	}

	/**
	 * 状態条件が変わったことを状態線に伝え、位置を合わせ直させます。
	 */
	@Override
	public void notifyStateLines() {
		// Each state line receives this lifeline as the update source and null as the argument.
		for (Iterator it = getStateLinePresentations().iterator(); it.hasNext();) {
			((IStateLinePresentation) it.next()).update(this, null);
		}
	}

	// ---- neighbours ----

	@Override
	public ILifelinePresentation getPrevious() {
		return previous;
	}

	@Override
	public ILifelinePresentation getNext() {
		return next;
	}

	@Override
	public void setPrevious(ILifelinePresentation presentation) {
		setChanged();
		previous = presentation;
	}

	@Override
	public void setNext(ILifelinePresentation presentation) {
		setChanged();
		next = presentation;
	}

	/** newPresentation をこのライフラインの前（上）に入れます。 */
	@Override
	public void insertPrevious(ILifelinePresentation newPresentation) {
		// The new node is linked to this node and the old previous node first, then the old node
		// is pointed at it, and only then is this node's previous replaced. For example, with A
		// and B linked, B.insertPrevious(N) gives A, N, B. With no old previous, N becomes the
		// head and its previous is null.
		ILifelinePresentation old = previous;
		newPresentation.setNext(this);
		newPresentation.setPrevious(old);
		if (old != null) {
			old.setNext(newPresentation);
		}
		setPrevious(newPresentation);
	}

	/** newPresentation をこのライフラインの次（下）に入れます。 */
	@Override
	public void insertNext(ILifelinePresentation newPresentation) {
		// Mirror of insertPrevious. With A and B linked, A.insertNext(N) gives A, N, B; at the
		// tail, N's next is null.
		ILifelinePresentation old = next;
		newPresentation.setPrevious(this);
		newPresentation.setNext(old);
		if (old != null) {
			old.setPrevious(newPresentation);
		}
		setNext(newPresentation);
	}

	// ---- blocks ----

	/**
	 * 名前の欄の幅（名前とステレオタイプに余白を加えた幅）。
	 */
	@Override
	public double getNameBlockWidth() {
		// The wider of the label and the stereotypes sets the width. For a label of 80 and
		// stereotypes of 60, the result is 80 plus twice LABEL_MARGIN.
		return Math.max(getLabelWidth(), getStereotypesWidth()) + 2 * LABEL_MARGIN;
	}

	/**
	 * 名前の欄の右にある、状態条件の欄の矩形（一番広い状態条件に余白を加えた幅）。
	 */
	@Override
	public Rectangle2d getStateConditionBlockBoundsRect() {
		// The width starts at 0, so with no state conditions the block is only 2 * LABEL_MARGIN
		// wide. It starts right after the name block and shares the lifeline's top and height.
		double w = 0;
		for (Iterator it = getStateConditionPresentations().iterator(); it.hasNext();) {
			w = Math.max(w, ((ILabelPresentation) it.next()).getWidth());
		}
		return new Rectangle2d(getMinX() + getNameBlockWidth(), getMinY(), w + 2 * LABEL_MARGIN,
				getHeight());
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// The flag is written even for a null link, because a Hashtable cannot hold null values.
		state.put("IS_previous_EXISTS", Boolean.valueOf(previous != null));
		if (previous != null) {
			state.put("previous", previous);
		}
		state.put("IS_next_EXISTS", Boolean.valueOf(next != null));
		if (next != null) {
			state.put("next", next);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		// A missing flag keeps the current link, and a false flag clears it.
		Object v = state.get("IS_previous_EXISTS");
		if (v != null) {
			previous = ((Boolean) v).booleanValue() ? (ILifelinePresentation) state.get("previous") : null;
		}
		v = state.get("IS_next_EXISTS");
		if (v != null) {
			next = ((Boolean) v).booleanValue() ? (ILifelinePresentation) state.get("next") : null;
		}
	}
}
