/*
 * Abstract base for time-constraint presentations: a polyline of points plus an owned name label,
 * whose text is the constraint body and whose default spot is the last point. Points pass through
 * PathPresentation.copy on set, clone, state save and restore. Subclasses supply
 * validateTimeServer, which validate runs before the base validation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.Hashtable;

/**
 * 時間制約の図要素。サーバ（制約の付く図要素）の点から引いた線（points）と、制約を表示する名前の
 * ラベルを持ちます。
 */
public abstract class TimeConstraintPresentation extends JomtPresentation
		implements ITimeConstraintPresentation {

	static final long serialVersionUID = 6047352874812163045L;

	/** 線の点（サーバ側の点、名前の側の点） */
	protected Pnt2d[] points = new Pnt2d[0];

	protected ILabelPresentation namePresentation;

	public TimeConstraintPresentation() {
	}

	public Pnt2d[] getPoints() {
		return points;
	}

	public void setPoints(Pnt2d[] points) {
		setChanged();
		this.points = PathPresentation.copy(points);
	}

	public ILabelPresentation getNamePresentation() {
		return namePresentation;
	}

	public void setNamePresentation(ILabelPresentation p) {
		setChanged();
		namePresentation = p;
		if (p != null) {
			// Registers this constraint as the label's composite parent; a null label just clears
			// the field.
			p.setCompositeParent(this);
		}
	}

	/**
	 * 名前のラベルの既定の位置（線の名前の側の端）。線が無ければ null。
	 */
	public Pnt2d getDefaultNamePnt() {
		// Returns a new point so moving the label cannot alter the stored end; with points
		// (0,0),(40,10) the label goes to (40,10).
		return points.length == 0 ? null : new Pnt2d(points[points.length - 1]);
	}

	/**
	 * 名前のラベルの文字を制約の本文にし、既定の位置に置きます。
	 */
	public void updateNamePresentation() {
		if (namePresentation == null) {
			return;
		}
		// When the model is not a UConstraint the label text is left as it was, but the label is
		// still moved.
		if (getModel() instanceof UConstraint) {
			UConstraint c = (UConstraint) getModel();
			// A constraint with no body gives an empty label rather than null.
			namePresentation.setLabel(c.getBody() == null ? "" : c.getBody().getBody());
		}
		Pnt2d p = getDefaultNamePnt();
		if (p != null) {
			namePresentation.setLocation(p);
		}
	}

	@Override
	public Rectangle2d getBoundsRect() {
		if (points.length == 0) {
			return super.getBoundsRect();
		}
		// Bounds start as a zero-size rectangle at the first point and grow to cover each later
		// one; for (10,20) and (50,5) the result spans x 10 to 50 and y 5 to 20.
		Rectangle2d r = new Rectangle2d(points[0].x, points[0].y, 0, 0);
		for (int i = 1; i < points.length; i++) {
			r.add(points[i]);
		}
		return r;
	}

	/**
	 * サーバが制約の付く図要素かを調べ、問題をログに出します。
	 */
	protected abstract void validateTimeServer();

	@Override
	public void validate(JomtEntityStore store) {
		validateTimeServer();
		super.validate(store);
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("points", PathPresentation.copy(points));
		if (namePresentation != null) {
			state.put("namePresentation", namePresentation);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v = state.get("points");
		if (v != null) {
			points = PathPresentation.copy((Pnt2d[]) v);
		}
		// Unlike points, the label is replaced without a presence check, so a snapshot without the
		// key leaves the field null.
		namePresentation = (ILabelPresentation) state.get("namePresentation");
	}

	@Override
	public Object clone() {
		TimeConstraintPresentation copy = (TimeConstraintPresentation) super.clone();
		copy.points = PathPresentation.copy(points);
		return copy;
	}
}
