/*
 * Model-free polyline shape holding its own points, line type, arrow kinds, an optional fixed
 * bounding rectangle and a line.color style. setPoints is where points are stored: it copies them,
 * clears the fixed rectangle and moves location to the first point. The endpoint setters and
 * reSize all route through setPoints. Bounds come from the fixed rectangle when setBoundRect
 * supplied one, otherwise from the points. Undo state, cloning and attribute comparison cover the
 * points, the line type and the arrows.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * モデルを持たない折れ線の図要素。点の列、線の種別、両端の矢印、線の色を持ちます。
 */
public class PolyLinePresentation extends JomtPresentation implements IPolyLinePresentation {

	static final long serialVersionUID = -3518807432276019405L;

	protected Pnt2d[] points = new Pnt2d[0];

	/**
	 * The line type and both arrow kinds are ints stored and compared as given; 0 is the initial
	 * value.
	 */
	protected int lineType = 0;

	protected int startArrow = 0;

	protected int endArrow = 0;

	/** setBoundRect で与えた外接矩形（無ければ点から求めます） */
	protected Rectangle2d boundRect;

	public PolyLinePresentation() {
	}

	// ---- points ----

	@Override
	public void setPoints(Pnt2d[] points) {
		setChanged();
		this.points = copy(points);
		// Dropping the fixed rectangle makes getBoundsRect fall back to the points. An empty array
		// leaves location unchanged.
		boundRect = null;
		if (this.points.length > 0) {
			location = new Pnt2d(this.points[0].x, this.points[0].y);
		}
	}

	@Override
	public Pnt2d[] getPoints() {
		// Returns a copy, so callers cannot change the stored points without going back through
		// setPoints.
		return copy(points);
	}

	private static Pnt2d[] copy(Pnt2d[] src) {
		if (src == null) {
			return new Pnt2d[0];
		}
		Pnt2d[] dst = new Pnt2d[src.length];
		for (int i = 0; i < src.length; i++) {
			dst[i] = new Pnt2d(src[i].x, src[i].y);
		}
		return dst;
	}

	@Override
	public void setStartLocation(Pnt2d p) {
		if (points.length == 0) {
			// With no points yet, both ends start at p, giving a zero-length two-point line.
			// setPoints copies, so p itself is not kept.
			setPoints(new Pnt2d[] {p, p});
			return;
		}
		// Edits a copy and stores it back, which also clears any fixed bounding rectangle.
		Pnt2d[] pts = getPoints();
		pts[0] = new Pnt2d(p.x, p.y);
		setPoints(pts);
	}

	@Override
	public void setEndLocation(Pnt2d p) {
		if (points.length == 0) {
			setPoints(new Pnt2d[] {p, p});
			return;
		}
		Pnt2d[] pts = getPoints();
		pts[pts.length - 1] = new Pnt2d(p.x, p.y);
		setPoints(pts);
	}

	/**
	 * 始点と終点だけの線にします。
	 */
	@Override
	public void reSize(Pnt2d startPos, Pnt2d endPos) {
		setPoints(new Pnt2d[] {startPos, endPos});
	}

	@Override
	public Pnt2d getStartLocation() {
		// Null when there are no points; otherwise a copy of the endpoint.
		return points.length == 0 ? null : new Pnt2d(points[0].x, points[0].y);
	}

	@Override
	public Pnt2d getEndLocation() {
		return points.length == 0 ? null
				: new Pnt2d(points[points.length - 1].x, points[points.length - 1].y);
	}

	/**
	 * すべての点と外接矩形を v だけ動かします。
	 */
	@Override
	public void move(Vec2d v) {
		super.move(v);
		// The points are replaced by shifted copies. A fixed rectangle keeps its size and moves by
		// v.
		for (int i = 0; i < points.length; i++) {
			points[i] = new Pnt2d(points[i].x + v.x, points[i].y + v.y);
		}
		if (boundRect != null) {
			boundRect = new Rectangle2d(boundRect.x + v.x, boundRect.y + v.y, boundRect.width,
					boundRect.height);
		}
	}

	/**
	 * 外接矩形を与えます。左端 minX と下端 maxY を角に、幅と高さを持つ矩形です。
	 */
	@Override
	public void setBoundRect(double width, double height, double minX, double maxY) {
		setChanged();
		// Example: width 40, height 20, minX 10 and maxY 50 give a rectangle at x 10, y 30, 40 by
		// 20.
		boundRect = new Rectangle2d(minX, maxY - height, width, height);
	}

	/**
	 * 外接矩形。与えられていなければすべての点を囲む矩形。
	 */
	@Override
	public Rectangle2d getBoundsRect() {
		// A copy is returned either way, so callers cannot alter boundRect.
		if (boundRect != null) {
			return new Rectangle2d(boundRect.x, boundRect.y, boundRect.width, boundRect.height);
		}
		if (points.length == 0) {
			// With no points, the result is whatever the base class reports.
			return super.getBoundsRect();
		}
		Rectangle2d r = new Rectangle2d(points[0].x, points[0].y, 0, 0);
		for (int i = 1; i < points.length; i++) {
			r.add(points[i].x, points[i].y);
		}
		return r;
	}

	// ---- line style ----

	@Override
	public void setLineType(int type) {
		setChanged();
		lineType = type;
	}

	@Override
	public int getLineType() {
		return lineType;
	}

	@Override
	public void setStartArrow(int type) {
		setChanged();
		startArrow = type;
	}

	@Override
	public int getStartArrow() {
		return startArrow;
	}

	@Override
	public void setEndArrow(int type) {
		setChanged();
		endArrow = type;
	}

	@Override
	public int getEndArrow() {
		return endArrow;
	}

	/**
	 * 線の色（スタイル line.color）を設定します。
	 */
	@Override
	public void setBodyColor(ColorValue color) {
		// A null colour passes null to the style map; otherwise the colour's config string is
		// stored.
		addStyleMap(StyleSupport.LINE_COLOR, color == null ? null : color.toConfigValue());
	}

	/**
	 * 線の色（無ければ図・プロジェクト・システムの既定値）。
	 */
	@Override
	public ColorValue getBodyColor() {
		return AwtColorValue.parse(getValueStringWithAuto(StyleSupport.LINE_COLOR));
	}

	/**
	 * 蛍光ペンの線か。線の色が半透明なら下の図が透けて見える蛍光ペンとして描きます。
	 */
	@Override
	public boolean isHighlighter() {
		ColorValue c = getBodyColor();
		// Any colour with alpha below 255 counts as a highlighter; a missing colour does not.
		return c != null && c.getAlpha() < 255;
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		return StyleSupport.LINE_COLOR.equals(key) || super.isSupportedStyleKey(key);
	}

	@Override
	public void setDefaultColor() {
		super.setDefaultColor();
		// The line colour key is removed after the base reset, so the colour then comes from the
		// automatic lookup.
		removeStyleMap(StyleSupport.LINE_COLOR);
	}

	// ---- StateEditable, clone, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("points", copy(points));
		state.put("lineType", Integer.valueOf(lineType));
		state.put("startArrow", Integer.valueOf(startArrow));
		state.put("endArrow", Integer.valueOf(endArrow));
		// Stored only when set. restoreState reads it unconditionally, so its absence restores
		// null and bounds fall back to the points.
		if (boundRect != null) {
			state.put("boundRect", new Rectangle2d(boundRect.x, boundRect.y, boundRect.width,
					boundRect.height));
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("points")) != null) {
			points = copy((Pnt2d[]) v);
		}
		if ((v = state.get("lineType")) != null) {
			lineType = ((Integer) v).intValue();
		}
		if ((v = state.get("startArrow")) != null) {
			startArrow = ((Integer) v).intValue();
		}
		if ((v = state.get("endArrow")) != null) {
			endArrow = ((Integer) v).intValue();
		}
		boundRect = (Rectangle2d) state.get("boundRect");
	}

	@Override
	public Object clone() {
		PolyLinePresentation copy = (PolyLinePresentation) super.clone();
		copy.points = copy(points);
		// The clone gets its own points and its own rectangle.
		if (boundRect != null) {
			copy.boundRect = new Rectangle2d(boundRect.x, boundRect.y, boundRect.width,
					boundRect.height);
		}
		return copy;
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof PolyLinePresentation)) {
			return false;
		}
		PolyLinePresentation o = (PolyLinePresentation) p;
		// Points and the bounding rectangle are not compared: only the three style ints here, then
		// the base attributes.
		if (lineType != o.lineType || startArrow != o.startArrow || endArrow != o.endArrow) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		// The three ints are copied only from another polyline; other presentations supply just
		// the base attributes.
		if (p instanceof PolyLinePresentation) {
			PolyLinePresentation o = (PolyLinePresentation) p;
			lineType = o.lineType;
			startArrow = o.startArrow;
			endArrow = o.endArrow;
		}
	}
}
