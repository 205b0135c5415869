/*
 * Models a diagram line drawn through a sequence of waypoints, with a name label, stereotype and
 * constraint labels, a line-shape style and undo state. Waypoints are kept in points. updatePoints
 * rebuilds allPoints and outerPoints by adding the start and end anchors around the waypoints,
 * then places the name label at the length midpoint of outerPoints. Subclasses can change the
 * anchors by overriding getStartAnchor and getEndAnchor. Here the anchors are the first and last
 * waypoint, or location when there are none. Mutators such as setPoints and setVisibility call
 * setChanged before changing state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 経由点の列で描く線の図要素。points は両端を含まない経由点、allPoints は両端の基準点を、
 * outerPoints は両端の外周上の点を前後に加えた列です。
 */
public class PathPresentation extends JomtPresentation implements IPathPresentation {

	static final long serialVersionUID = 7034913398415186312L;

	/** 線の形のスタイルキー */
	public static final String LINE_SHAPE = "line.shape";

	/** 名前のラベルを線から離す距離 */
	protected static final double NAME_OFFSET = 10.0;

	/**
	 * Waypoints without the two end anchors. setPoints stores a point-by-point copy, but getPoints
	 * hands back this array itself.
	 */
	protected Pnt2d[] points = new Pnt2d[0];

	/**
	 * Anchors plus waypoints, rebuilt by updateOuterPoints and empty until then. getMiddlePnt,
	 * getBoundsRect and updateNamePsLocation read it.
	 */
	protected Pnt2d[] outerPoints = new Pnt2d[0];

	/**
	 * Anchors plus waypoints, rebuilt by updateAllPoints. getAllPoints returns this array
	 * directly.
	 */
	protected Pnt2d[] allPoints = new Pnt2d[0];

	protected ILabelPresentation namePresentation;

	protected boolean visibility = true;

	/** ステレオタイプごとのラベル（順はモデルのステレオタイプの順） */
	protected List stereotypePresentations = new ArrayList();

	/** 制約のラベル */
	protected List constraintPresentations = new ArrayList();

	public PathPresentation() {
	}

	// ---- name ----

	@Override
	public ILabelPresentation getNamePresentation() {
		return namePresentation;
	}

	@Override
	public void setNamePresentation(ILabelPresentation p) {
		// setChanged comes before the swap. A non-null label is told that this line is its
		// composite parent, and null simply clears the label.
		setChanged();
		namePresentation = p;
		if (p != null) {
			p.setCompositeParent(this);
		}
	}

	/**
	 * 名前のラベルの既定の位置（線の中点の少し上）。
	 */
	public Pnt2d getDefaultStereotypePnt() {
		Pnt2d m = getMiddlePnt();
		// Shifts the midpoint by NAME_OFFSET, +x and -y: a midpoint of (50, 40) gives (60, 30).
		return new Pnt2d(m.x + NAME_OFFSET, m.y - NAME_OFFSET);
	}

	/**
	 * 線に付属するラベル（名前のラベル）。
	 */
	public List getOwnedPresentations() {
		// Only the name label is returned; stereotype and constraint labels are not included. The
		// list is new on each call.
		List result = new ArrayList();
		if (namePresentation != null) {
			result.add(namePresentation);
		}
		return result;
	}

	/**
	 * 名前のラベルを既定の位置に置きます。
	 */
	protected void updateNamePsLocation() {
		// Without outerPoints the midpoint would fall back to location, so placement waits until
		// updateOuterPoints has run.
		if (namePresentation == null || outerPoints.length == 0) {
			return;
		}
		namePresentation.setLocation(getDefaultStereotypePnt());
	}

	public List getStereotypePresentations() {
		return stereotypePresentations;
	}

	public ILabelPresentation getStereotypePresentation(int index) {
		return (ILabelPresentation) stereotypePresentations.get(index);
	}

	public List getConstraintPresentations() {
		return constraintPresentations;
	}

	/**
	 * index 番目のステレオタイプのラベルを、モデルの index 番目のステレオタイプの文字にし、
	 * 名前のラベルの上に（index が大きいほど上に）並べます。
	 */
	public void updateStereotypePresentation(int index) {
		// index must be valid for stereotypePresentations, because List.get throws otherwise.
		ILabelPresentation label = getStereotypePresentation(index);
		UStereotype st = getStereotypeModel(index);
		// A missing stereotype model gives an empty label rather than <<>>.
		label.setLabel(st == null ? "" : "<<" + st.getNameString() + ">>");
		Pnt2d base = namePresentation != null ? namePresentation.getLocation() : getMiddlePnt();
		// Stacks labels upward from the name label, or from the line midpoint when there is none.
		// With base y 100 and label height 12, index 0 lands at y 88 and index 1 at y 76.
		label.setLocation(new Pnt2d(base.x, base.y - (index + 1) * label.getHeight()));
	}

	/**
	 * 名前のラベルの文字を、この線の名前（getName）に合わせ直します。
	 */
	public void updateNamePresentation() {
		if (namePresentation != null) {
			namePresentation.setLabel(getName());
		}
	}

	// ---- points ----

	@Override
	public Pnt2d[] getPoints() {
		return points;
	}

	@Override
	public void setPoints(Pnt2d[] points) {
		setChanged();
		this.points = copy(points);
	}

	@Override
	public Pnt2d[] getAllPoints() {
		return allPoints;
	}

	@Override
	public Pnt2d[] getOuterPoints() {
		return outerPoints;
	}

	/**
	 * 始点側・終点側の基準点。基底では経由点の最初と最後。
	 */
	protected Pnt2d getStartAnchor() {
		// With no waypoints both anchors collapse to location, so withEnds yields two identical
		// points.
		return points.length > 0 ? points[0] : location;
	}

	protected Pnt2d getEndAnchor() {
		return points.length > 0 ? points[points.length - 1] : location;
	}

	@Override
	public void updatePoints() {
		// Order matters: the name label is placed from getMiddlePnt, which reads outerPoints, so
		// both arrays must be rebuilt first.
		updateAllPoints();
		updateOuterPoints();
		updateNamePsLocation();
	}

	@Override
	public void updateAllPoints() {
		setChanged();
		allPoints = withEnds(getStartAnchor(), getEndAnchor());
	}

	@Override
	public void updateOuterPoints() {
		setChanged();
		// Built from the anchors in the same way as allPoints. Both arrays hold new Pnt2d objects,
		// so later edits to points do not alias them.
		outerPoints = withEnds(getStartAnchor(), getEndAnchor());
	}

	/**
	 * start、経由点、end の順の新しい配列。
	 */
	protected Pnt2d[] withEnds(Pnt2d start, Pnt2d end) {
		// Two slots more than the waypoints. Every entry is a new Pnt2d, so the result shares no
		// objects with points or the anchors.
		Pnt2d[] result = new Pnt2d[points.length + 2];
		result[0] = new Pnt2d(start.x, start.y);
		for (int i = 0; i < points.length; i++) {
			result[i + 1] = new Pnt2d(points[i].x, points[i].y);
		}
		result[result.length - 1] = new Pnt2d(end.x, end.y);
		return result;
	}

	/**
	 * 線（outerPoints）を長さで二等分する点。
	 */
	@Override
	public Pnt2d getMiddlePnt() {
		Pnt2d[] ps = outerPoints;
		// With no outline built yet, the midpoint is a copy of location.
		if (ps.length == 0) {
			return new Pnt2d(location.x, location.y);
		}
		double total = 0;
		for (int i = 1; i < ps.length; i++) {
			total += ps[i - 1].distance(ps[i]);
		}
		double half = total / 2;
		for (int i = 1; i < ps.length; i++) {
			double d = ps[i - 1].distance(ps[i]);
			// Walks the segments, subtracting their lengths until the remaining half fits. For
			// (0,0),(6,0),(6,8) the total is 14 and the half is 7. The first segment (6) is
			// passed, leaving 1, and the second gives t = 1/8, point (6,1). The d > 0 test skips
			// zero-length segments.
			if (half <= d && d > 0) {
				double t = half / d;
				return new Pnt2d(ps[i - 1].x + (ps[i].x - ps[i - 1].x) * t,
						ps[i - 1].y + (ps[i].y - ps[i - 1].y) * t);
			}
			half -= d;
		}
		// Reached when every segment has zero length or there is a single point; the first point
		// is returned.
		return new Pnt2d(ps[0].x, ps[0].y);
	}

	/**
	 * 線全体の外接矩形。
	 */
	@Override
	public Rectangle2d getBoundsRect() {
		// Uses outerPoints when built, else the raw waypoints, else a zero-size rectangle at
		// location.
		Pnt2d[] ps = outerPoints.length > 0 ? outerPoints : points;
		if (ps.length == 0) {
			return new Rectangle2d(location.x, location.y, 0, 0);
		}
		Rectangle2d r = new Rectangle2d(ps[0].x, ps[0].y, 0, 0);
		for (int i = 1; i < ps.length; i++) {
			r.add(ps[i]);
		}
		return r;
	}

	/**
	 * 経由点を v だけ動かします。
	 */
	@Override
	public void move(Vec2d v) {
		// super.move handles the base state. Each copied waypoint gets v added, the copy replaces
		// points, and updatePoints then re-derives both end arrays and the label position.
		super.move(v);
		Pnt2d[] moved = copy(points);
		for (int i = 0; i < moved.length; i++) {
			moved[i].add(v);
		}
		points = moved;
		updatePoints();
	}

	/**
	 * 重なった点と、前後と一直線に並ぶ経由点を取り除きます。
	 */
	public void optimizeThroughPnts() {
		Pnt2d start = getStartAnchor();
		Pnt2d end = getEndAnchor();
		// own is true when the anchors are the very first and last waypoint objects, as with the
		// base anchors. The waypoints themselves are then the endpoints and are kept. Otherwise
		// the anchors are external and only interior waypoints survive.
		boolean own = points.length > 0 && start == points[0] && end == points[points.length - 1];
		Pnt2d[] all = own ? copy(points) : withEnds(start, end);
		List kept = new ArrayList();
		if (own) {
			kept.add(new Pnt2d(all[0].x, all[0].y));
		}
		Pnt2d prev = all[0];
		for (int i = 1; i < all.length - 1; i++) {
			Pnt2d p = all[i];
			Pnt2d next = all[i + 1];
			// prev advances only on a kept point, so duplicates and collinear runs are tested
			// against the last kept point. For (0,0),(5,0),(10,0) the cross product is 5*0 - 0*5 =
			// 0, so (5,0) is dropped.
			if (p.distance(prev) < 1e-6) {
				continue;
			}
			double cross = (p.x - prev.x) * (next.y - p.y) - (p.y - prev.y) * (next.x - p.x);
			if (Math.abs(cross) < 1e-6) {
				continue;
			}
			kept.add(new Pnt2d(p.x, p.y));
			prev = p;
		}
		// The length check stops a single waypoint from being added twice.
		if (own && all.length > 1) {
			kept.add(new Pnt2d(all[all.length - 1].x, all[all.length - 1].y));
		}
		setPoints((Pnt2d[]) kept.toArray(new Pnt2d[kept.size()]));
	}

	// ---- shape ----

	/**
	 * 線の形（"line", "line_right_angle", "curve", "curve_right_angle"）。
	 */
	protected String getLineShape() {
		String v = getValueStringWithAuto(LINE_SHAPE);
		return v == null ? "line" : v;
	}

	@Override
	public boolean isCurve() {
		// Shapes beginning with curve are curves and shapes ending in right_angle are orthogonal,
		// so curve_right_angle is both.
		return getLineShape().startsWith("curve");
	}

	@Override
	public boolean isRightAngleConstraint() {
		return getLineShape().endsWith("right_angle");
	}

	/**
	 * 線の形の曲線・直線は保ったまま、直角の指定を切り替えます。
	 */
	@Override
	public void setRightAngleConstraint(boolean b) {
		// Keeps the curve or line base and toggles only the suffix. Turning the suffix off leaves
		// the current waypoints as they are.
		String base = isCurve() ? "curve" : "line";
		addStyleMap(LINE_SHAPE, b ? base + "_right_angle" : base);
		if (b) {
			updatePointsForRightAngle();
		}
	}

	/**
	 * 各区間が水平か垂直になるよう経由点を直します（斜めの区間には角の点を入れます）。
	 */
	@Override
	public void updatePointsForRightAngle() {
		Pnt2d[] all = withEnds(getStartAnchor(), getEndAnchor());
		List result = new ArrayList();
		Pnt2d prev = all[0];
		for (int i = 1; i < all.length; i++) {
			Pnt2d p = all[i];
			boolean last = i == all.length - 1;
			// A diagonal segment gets a corner at (p.x, prev.y), so it runs horizontal first, then
			// vertical. Start (0,0) to end (10,5) with no waypoints yields the single waypoint
			// (10,0). Segments that are already horizontal or vertical get no corner.
			if (prev.x != p.x && prev.y != p.y) {
				result.add(new Pnt2d(p.x, prev.y));
			}
			// The end anchor is not a waypoint, so the last point is never added. Base anchors
			// that repeat the first or last waypoint make zero-length segments and therefore add
			// no corner.
			if (!last) {
				result.add(new Pnt2d(p.x, p.y));
			}
			prev = p;
		}
		setPoints((Pnt2d[]) result.toArray(new Pnt2d[result.size()]));
		// setPoints alone does not refresh allPoints or outerPoints, hence the explicit
		// updatePoints.
		updatePoints();
	}

	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		if (LINE_SHAPE.equals(styleKey)) {
			// Matches the null fallback in getLineShape, so an unset style reads as a plain line.
			return "line";
		}
		return super.getDefaultStyleFromSystem(styleKey);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		return LINE_SHAPE.equals(key) || "line.color".equals(key) || super.isSupportedStyleKey(key);
	}

	// ---- visibility ----

	@Override
	public void setVisibility(boolean visibility) {
		setChanged();
		this.visibility = visibility;
	}

	/**
	 * getVisibility, isVisibility and isVisible all report the same field.
	 */
	@Override
	public boolean getVisibility() {
		return visibility;
	}

	@Override
	public boolean isVisibility() {
		return visibility;
	}

	@Override
	public boolean isVisible() {
		return isVisibility();
	}

	// ---- StateEditable, clone ----

	protected static Pnt2d[] copy(Pnt2d[] ps) {
		// A null array becomes an empty one. Each point is duplicated, so the caller and this
		// object never share Pnt2d instances.
		if (ps == null) {
			return new Pnt2d[0];
		}
		Pnt2d[] result = new Pnt2d[ps.length];
		for (int i = 0; i < ps.length; i++) {
			result[i] = new Pnt2d(ps[i].x, ps[i].y);
		}
		return result;
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("points", copy(points));
		state.put("outerPoints", copy(outerPoints));
		state.put("allPoints", copy(allPoints));
		// The name label is stored only when present. restoreState reads the key unconditionally,
		// so a missing entry restores null.
		if (namePresentation != null) {
			state.put("namePresentation", namePresentation);
		}
		state.put("visibility", Boolean.valueOf(visibility));
		// The lists are copied, but the label objects inside them are shared.
		state.put("stereotypePresentations", new ArrayList(stereotypePresentations));
		state.put("constraintPresentations", new ArrayList(constraintPresentations));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("points")) != null) {
			points = copy((Pnt2d[]) v);
		}
		if ((v = state.get("outerPoints")) != null) {
			outerPoints = copy((Pnt2d[]) v);
		}
		if ((v = state.get("allPoints")) != null) {
			allPoints = copy((Pnt2d[]) v);
		}
		namePresentation = (ILabelPresentation) state.get("namePresentation");
		if ((v = state.get("visibility")) != null) {
			visibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("stereotypePresentations")) != null) {
			stereotypePresentations = new ArrayList((List) v);
		}
		if ((v = state.get("constraintPresentations")) != null) {
			constraintPresentations = new ArrayList((List) v);
		}
	}

	@Override
	public Object clone() {
		PathPresentation copy = (PathPresentation) super.clone();
		// The three point arrays and both label lists are given to the clone as its own copies;
		// the labels inside the lists are the same objects.
		copy.points = copy(points);
		copy.outerPoints = copy(outerPoints);
		copy.allPoints = copy(allPoints);
		copy.stereotypePresentations = new ArrayList(stereotypePresentations);
		copy.constraintPresentations = new ArrayList(constraintPresentations);
		return copy;
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof PathPresentation)) {
			return false;
		}
		// Only visibility is compared here; point geometry is not part of attribute equality in
		// this class.
		if (visibility != ((PathPresentation) p).visibility) {
			return false;
		}
		return super.attributesEqual(p);
	}
}
