/*
 * Line presentation joining a source and a target presentation, held as servers 0 and 1 of the
 * path. Each end has a relative anchor inside that end's rectangle. The visible end point is where
 * the segment from the anchor toward the first or last bend point (or toward the other anchor when
 * there are no bends) leaves the rectangle. updatePoints first realigns anchors for right-angle
 * lines, then lets the parent rebuild the points. Observer notifications from either end trigger
 * this unless updates are suppressed, and the anchors are saved and restored with the undo state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Hashtable;
import java.util.Observable;

/**
 * 始点と終点の二つの図要素を結ぶ関係線。始点はサーバの 0 番、終点は 1 番です。
 * 端は始点・終点の矩形の中の相対位置（0.0〜1.0、既定は中心）を基準点とし、線はその基準点から
 * 隣の点へ向かって矩形の外周と交わる点から描きます。始点・終点が変わると（Observer の通知で）
 * 線の点を計算し直します。
 */
public class BinaryRelationPresentation extends PathPresentation implements IBinaryRelationPresentation {

	static final long serialVersionUID = -1570391587244337315L;

	/** 始点のサーバ番号 */
	protected static final int SOURCE_INDEX = 0;

	/** 終点のサーバ番号 */
	protected static final int TARGET_INDEX = 1;

	/** 自己関係の輪の大きさ */
	protected static final double SELF_RELATION_OFFSET = 20.0;

	/** 線の図要素を端にしたときの矩形の大きさの半分 */
	protected static final double PATH_END_HALF = 1.0;

	/**
	 * Anchor coordinates are fractions of the end rectangle's width and height: (0.5, 0.5) is its
	 * centre and (1.0, 0.5) the middle of its right edge.
	 */
	protected double sourceEndX = 0.5;

	protected double sourceEndY = 0.5;

	protected double targetEndX = 0.5;

	protected double targetEndY = 0.5;

	public BinaryRelationPresentation() {
		depth = Integer.MIN_VALUE;
	}

	// ---- ends ----

	@Override
	public IUPresentation getSourcePresentation() {
		return getServer(SOURCE_INDEX);
	}

	@Override
	public void setSourcePresentation(IUPresentation p) {
		setServer(SOURCE_INDEX, p);
	}

	@Override
	public IUPresentation getTargetPresentation() {
		return getServer(TARGET_INDEX);
	}

	@Override
	public void setTargetPresentation(IUPresentation p) {
		setServer(TARGET_INDEX, p);
	}

	@Override
	public void setSourceEnd(double x, double y) {
		setChanged();
		sourceEndX = x;
		sourceEndY = y;
	}

	@Override
	public void setTargetEnd(double x, double y) {
		setChanged();
		targetEndX = x;
		targetEndY = y;
	}

	@Override
	public double getSourceEndX() {
		return sourceEndX;
	}

	@Override
	public double getSourceEndY() {
		return sourceEndY;
	}

	@Override
	public double getTargetEndX() {
		return targetEndX;
	}

	@Override
	public double getTargetEndY() {
		return targetEndY;
	}

	@Override
	public boolean isSelfRelation() {
		IUPresentation s = getSourcePresentation();
		// Compared by identity: a line is a self-relation only when both servers are the same
		// object, and a null source never counts.
		return s != null && s == getTargetPresentation();
	}

	@Override
	public boolean isValidPReference() {
		IUPresentation s = getSourcePresentation();
		IUPresentation t = getTargetPresentation();
		// Both ends must be present and report valid.
		return s != null && t != null && s.isValid() && t.isValid();
	}

	// ---- rectangles ----

	@Override
	public Rectangle2d getSourceRect() {
		return getRectOf(getSourcePresentation());
	}

	@Override
	public Rectangle2d getTargetRect() {
		return getRectOf(getTargetPresentation());
	}

	/**
	 * 端の図要素の矩形。線の図要素なら線の中点の小さな矩形。
	 */
	protected Rectangle2d getRectOf(IUPresentation p) {
		// The order of checks matters. Rectangle presentations use their rect; paths get a 2x2
		// square around their middle point, so a middle point of (10,10) gives (9,9,2,2) and lines
		// can end on lines; other presentations use their bounds; a null or unknown end becomes a
		// zero-size rectangle at this line's location.
		if (p instanceof IRectPresentation) {
			return ((IRectPresentation) p).getRect();
		}
		if (p instanceof IPathPresentation) {
			Pnt2d m = ((IPathPresentation) p).getMiddlePnt();
			return new Rectangle2d(m.x - PATH_END_HALF, m.y - PATH_END_HALF, 2 * PATH_END_HALF,
					2 * PATH_END_HALF);
		}
		if (p instanceof IJomtPresentation) {
			return ((IJomtPresentation) p).getBoundsRect();
		}
		return new Rectangle2d(location.x, location.y, 0, 0);
	}

	/**
	 * 矩形の中の相対位置 (rx, ry) の点。
	 */
	public Pnt2d getPntOnRect(Rectangle2d rect, double rx, double ry) {
		// No clamping: e.g. rect (100,50,80,40) with (0.5,0.5) gives (140,70), and fractions
		// outside 0..1 give points outside the rectangle.
		return new Pnt2d(rect.x + rect.width * rx, rect.y + rect.height * ry);
	}

	// ---- end points ----

	@Override
	protected Pnt2d getStartAnchor() {
		return getPntOnRect(getSourceRect(), sourceEndX, sourceEndY);
	}

	@Override
	protected Pnt2d getEndAnchor() {
		return getPntOnRect(getTargetRect(), targetEndX, targetEndY);
	}

	@Override
	public Pnt2d getSourceEndPnt() {
		// Aims at the first bend point, or straight at the target anchor when there are no bends;
		// getTargetEndPnt mirrors this with the last bend.
		Pnt2d toward = points.length > 0 ? points[0] : getEndAnchor();
		return clip(getSourceRect(), getStartAnchor(), toward);
	}

	@Override
	public Pnt2d getTargetEndPnt() {
		Pnt2d toward = points.length > 0 ? points[points.length - 1] : getStartAnchor();
		return clip(getTargetRect(), getEndAnchor(), toward);
	}

	/**
	 * anchor から toward への線分が rect の外周と交わる点。toward が矩形の中なら anchor。
	 */
	protected static Pnt2d clip(Rectangle2d rect, Pnt2d anchor, Pnt2d toward) {
		// When the toward point is inside the rectangle, or the rectangle is empty, there is no
		// crossing, so a copy of the anchor is returned.
		if (rect.contains(toward) || rect.isEmpty()) {
			return new Pnt2d(anchor.x, anchor.y);
		}
		double dx = toward.x - anchor.x;
		double dy = toward.y - anchor.y;
		// t is the fraction of the segment to travel; starting at 1 and taking the minimum over
		// the x and y edges picks the first edge hit. Example: rect (0,0,10,10), anchor (5,5),
		// toward (25,5): dx=20, t=min(1,5/20)=0.25, result (10,5).
		double t = 1.0;
		if (dx > 0) {
			t = Math.min(t, (rect.getMaxX() - anchor.x) / dx);
		} else if (dx < 0) {
			t = Math.min(t, (rect.getMinX() - anchor.x) / dx);
		}
		if (dy > 0) {
			t = Math.min(t, (rect.getMaxY() - anchor.y) / dy);
		} else if (dy < 0) {
			t = Math.min(t, (rect.getMinY() - anchor.y) / dy);
		}
		// A negative t, which happens when the anchor lies outside the rectangle, is clamped to 0
		// so the point never moves back past the anchor.
		t = Math.max(0, t);
		return new Pnt2d(anchor.x + dx * t, anchor.y + dy * t);
	}

	/**
	 * 直角の線で最初・最後の経由点が端の矩形の幅（高さ）の中にあるとき、端を経由点の真横（真上）に
	 * 揃えます。
	 */
	protected void updateEndPoints() {
		// Only right-angle lines with at least one bend point are adjusted.
		if (!isRightAngleConstraint() || points.length == 0) {
			return;
		}
		Rectangle2d src = getSourceRect();
		Rectangle2d tar = getTargetRect();
		Pnt2d first = points[0];
		Pnt2d last = points[points.length - 1];
		// If the first bend is outside the source but within its horizontal span, the anchor x
		// moves under it so the first segment is vertical; otherwise, if the bend's y is within
		// the vertical span, the anchor y is matched so the segment is horizontal. Example: src
		// (0,0,100,50) and first bend (30,-40) set sourceEndX to 0.3.
		if (src.width > 0 && src.containsX(first.x) && !src.contains(first)) {
			sourceEndX = (first.x - src.x) / src.width;
		} else if (src.height > 0 && first.y >= src.getMinY() && first.y <= src.getMaxY()) {
			sourceEndY = (first.y - src.y) / src.height;
		}
		if (tar.width > 0 && tar.containsX(last.x) && !tar.contains(last)) {
			targetEndX = (last.x - tar.x) / tar.width;
		} else if (tar.height > 0 && last.y >= tar.getMinY() && last.y <= tar.getMaxY()) {
			targetEndY = (last.y - tar.y) / tar.height;
		}
	}

	@Override
	public void updatePoints() {
		// setChanged comes first because updateEndPoints writes the anchor fields without marking
		// the change itself; the anchors must be adjusted before the parent recomputes the points
		// from them.
		setChanged();
		updateEndPoints();
		super.updatePoints();
	}

	/**
	 * allPoints は両端の基準点、outerPoints は両端の外周上の点で経由点を挟んだ列です。
	 */
	@Override
	public void updateOuterPoints() {
		setChanged();
		// Rebuilds outerPoints from the two clipped edge points with the bend points between them,
		// so it depends on the current points and anchors.
		Pnt2d[] ps = withEnds(getSourceEndPnt(), getTargetEndPnt());
		outerPoints = ps;
	}

	/**
	 * 自己関係の経由点を設定します。2 点未満なら矩形の右上を回る輪を作ります。
	 */
	public void setSelfRelationPoints(Pnt2d[] pts) {
		// Supplied loops need at least two bend points; otherwise a default three-bend loop is
		// built. Example: source rect (0,0,100,50) gives bends (120,25), (120,-20), (50,-20),
		// leaving from the middle of the right edge (1.0,0.5) and returning at the middle of the
		// top (0.5,0.0).
		if (pts != null && pts.length >= 2) {
			setPoints(pts);
		} else {
			Rectangle2d r = getSourceRect();
			double right = r.getMaxX() + SELF_RELATION_OFFSET;
			double top = r.getMinY() - SELF_RELATION_OFFSET;
			setPoints(new Pnt2d[] {new Pnt2d(right, r.getCenterY()), new Pnt2d(right, top),
					new Pnt2d(r.getCenterX(), top)});
			setSourceEnd(1.0, 0.5);
			setTargetEnd(0.5, 0.0);
		}
		// Always recomputes, so end alignment and outer points follow the new bends.
		updatePoints();
	}

	/**
	 * 始点か終点が変わったら、更新を止めていなければ線の点を計算し直します。
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Recomputation is skipped while the line is invalid, updates are suppressed or either end
		// is missing, but the notification is always passed on to the parent.
		if (isValid() && !isSuppressUpdate() && getSourcePresentation() != null
				&& getTargetPresentation() != null) {
			updatePoints();
		}
		super.update(o, arg);
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("sourceEndX", Double.valueOf(sourceEndX));
		state.put("sourceEndY", Double.valueOf(sourceEndY));
		state.put("targetEndX", Double.valueOf(targetEndX));
		state.put("targetEndY", Double.valueOf(targetEndY));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Absent keys keep the current anchors, so a state table without them restores only the
		// rest.
		if ((v = state.get("sourceEndX")) != null) {
			sourceEndX = ((Double) v).doubleValue();
		}
		if ((v = state.get("sourceEndY")) != null) {
			sourceEndY = ((Double) v).doubleValue();
		}
		if ((v = state.get("targetEndX")) != null) {
			targetEndX = ((Double) v).doubleValue();
		}
		if ((v = state.get("targetEndY")) != null) {
			targetEndY = ((Double) v).doubleValue();
		}
	}
}
