/*
 * Shapes the bend points of a binary relation line into right angles between its source and target
 * rectangles. setLineShape stores the chosen style and, for the right-angle styles, calls
 * setConstraint. setConstraint brackets the bends with the two end points so makeNewPoints can
 * snap each bend to an axis-aligned corner through getOptimizedPoint. optimizeThroughPnts
 * separately prunes a point list: it removes points inside the rectangles, points on straight
 * runs, and end bends already covered by a rectangle's x or y range. The overlap and straightness
 * tests serve both paths.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RightAngleUtil {

	/**
	 * True when either rectangle's left or right edge lies in the other's closed x-range. Source
	 * 0..10 and target 10..20 touch at 10, so the first test already returns true.
	 */
	public static boolean isOverlapXCoordinate(
		IBinaryRelationPresentation rel) {
		Rectangle2d srcRec = rel.getSourceRect();
		Rectangle2d srcTarget = rel.getTargetRect();
		if (isOverlapXCoordinate(srcRec, srcTarget.x)) {
			return true;
		}
		if (isOverlapXCoordinate(
			srcRec,
			srcTarget.x + srcTarget.width)) {
			return true;
		}
		if (isOverlapXCoordinate(srcTarget, srcRec.x)) {
			return true;
		}
		if (isOverlapXCoordinate(
			srcTarget,
			srcRec.x + srcRec.width)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ソースとターゲットのY座標範囲が重なっているかどうか
	 */
	public static boolean isOverlapYCoordinate(
		IBinaryRelationPresentation rel) {
		Rectangle2d srcRec = rel.getSourceRect();
		Rectangle2d srcTarget = rel.getTargetRect();
		if (isOverlapYCoordinate(srcRec, srcTarget.y)) {
			return true;
		}
		if (isOverlapYCoordinate(
			srcRec,
			srcTarget.y + srcTarget.height)) {
			return true;
		}

		if (isOverlapYCoordinate(srcTarget, srcRec.y)) {
			return true;
		}
		if (isOverlapYCoordinate(
			srcTarget,
			srcRec.y + srcRec.height)) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the position of pnt.x as a fraction of rec's width. For example, rec x 100, width 50
	 * and pnt x 125 give 0.5.
	 */
	public static double getNewEndX(Rectangle2d rec, Pnt2d pnt) {
		double newEndX = (pnt.x - rec.x) / rec.width;
		return newEndX;
	}

	public static double getNewEndY(Rectangle2d rec, Pnt2d pnt) {
		double newEndY = (pnt.y - rec.y) / rec.height;
		return newEndY;
	}

	public static boolean isOverlapXCoordinate(Rectangle2d rec, Pnt2d pnt) {

		return isOverlapXCoordinate(rec, pnt.x);
	}

	public static boolean isOverlapYCoordinate(Rectangle2d rec, Pnt2d pnt) {

		return isOverlapYCoordinate(rec, pnt.y);
	}

	public static boolean isOverlapXCoordinate(Rectangle2d rec, double x) {
		if (rec.x <= x && rec.x + rec.width >= x) {

			return true;
		} else {
			return false;
		}
	}

	public static boolean isOverlapYCoordinate(Rectangle2d rec, double y) {
		if (rec.y <= y && rec.y + rec.height >= y) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Coordinate tolerance below which a spread on one axis counts as a straight run.
	 */
	private static final double STRAIGHT_DOT = 2.0;

	public static Pnt2d[] optimizeThroughPnts(
		IBinaryRelationPresentation p, Pnt2d[] pnts) {
		Rectangle2d sourceRect = p.getSourceRect();
		Rectangle2d targetRect = p.getTargetRect();

		List thrDottedList = new ArrayList();
		Pnt2d pf = null;
		int i;
		// Leading points inside the source rectangle are skipped; the first point outside it is
		// kept as the anchor pf.
		for (i = 0; i < pnts.length; i++) {
			if (!sourceRect.contains(pnts[i])) {
				thrDottedList.add(pnts[i]);
				pf = pnts[i];
				break;
			}
		}

		// A middle point is dropped when it lies on a straight run with the last kept point and
		// the next point, so only real bends remain.
		for (i = i + 1; i < pnts.length - 1; i++) {
			if (!isStraightLine(pf, pnts[i], pnts[i + 1])) {
				thrDottedList.add(pnts[i]);
				pf = pnts[i];
			}
		}

		// i now rests on the last index, so the final point is always appended. If no point left
		// the source, i is already past the end and nothing is added.
		for (; i < pnts.length; i++) {
			thrDottedList.add((Pnt2d) pnts[i]);
		}

		// Trailing points inside the target rectangle are removed.
		while (thrDottedList.size() > 0
			&& targetRect.contains(
				(Pnt2d) thrDottedList.get(thrDottedList.size() - 1))) {
			thrDottedList.remove(thrDottedList.size() - 1);
		}

		// A first bend is dropped when its segment to the next point is horizontal within the
		// source's y-range, or vertical within its x-range. The next block does the same at the
		// target end.
		if (thrDottedList.size() > 1) {
			Pnt2d p1 = (Pnt2d) thrDottedList.get(0);
			Pnt2d p2 = (Pnt2d) thrDottedList.get(1);
			if ((isHorizontalLine(p1, p2) && isOverlapYCoordinate(sourceRect,
				p1))
				|| (isVerticalLine(p1, p2) && isOverlapXCoordinate(sourceRect, p1))) {
				thrDottedList.remove(p1);
			}
		}
		if (thrDottedList.size() > 1) {
			Pnt2d pt1 = (Pnt2d) thrDottedList.get(thrDottedList.size() - 1);
			Pnt2d pt2 = (Pnt2d) thrDottedList.get(thrDottedList.size() - 2);
			if ((isHorizontalLine(pt1, pt2) && isOverlapYCoordinate(targetRect,
				pt1))
				|| (isVerticalLine(pt1, pt2) && isOverlapXCoordinate(targetRect,
					pt1))) {
				thrDottedList.remove(pt1);
			}
		}
		// A single remaining bend that lies within both rectangles' x-range, or within both
		// y-ranges, is removed, leaving an empty array.
		if (thrDottedList.size() == 1) {
			Pnt2d ptt = (Pnt2d) thrDottedList.get(0);
			if ((isOverlapXCoordinate(sourceRect, ptt)
				&& isOverlapXCoordinate(targetRect, ptt))
				|| (isOverlapYCoordinate(sourceRect, ptt)
					&& isOverlapYCoordinate(targetRect, ptt))) {
				thrDottedList.remove(0);
			}
		}
		return (Pnt2d[])thrDottedList.toArray(
			new Pnt2d[thrDottedList.size()]);
	}

	/**
	 * True when the bounding box of the three points is under STRAIGHT_DOT wide or tall. For
	 * example, (0,0), (50,1) and (100,0) give a height of 1.
	 */
	private static boolean isStraightLine(Pnt2d p1, Pnt2d p2, Pnt2d p3) {
		Rectangle2D.Double rect = new Rectangle2D.Double(p1.x, p1.y, 0, 0);
		rect.add(p2);
		rect.add(p3);
		if (rect.getWidth() < STRAIGHT_DOT
			|| rect.getHeight() < STRAIGHT_DOT) {
			return true;
		}
		return false;
	}

	public static boolean isHorizontalLine(Pnt2d p1, Pnt2d p2) {
		Rectangle2D.Double rect = new Rectangle2D.Double(p1.x, p1.y, 0, 0);
		rect.add(p2);
		if (rect.getHeight() < STRAIGHT_DOT) {
			return true;
		}
		return false;
	}

	public static boolean isVerticalLine(Pnt2d p1, Pnt2d p2) {
		Rectangle2D.Double rect = new Rectangle2D.Double(p1.x, p1.y, 0, 0);
		rect.add(p2);
		if (rect.getWidth() < STRAIGHT_DOT) {
			return true;
		}
		return false;
	}

	/**
	 * 自動的にコンストレイントの設定をするメソッド
	 */
	public static void setConstraint(IBinaryRelationPresentation rel) {
		Pnt2d [] pnts = rel.getPoints();
		if (pnts.length < 1) {
			rel.setRightAngleConstraint(true);
			return;
		}
		if (isCreateSelfRelation(rel)) {
			((BinaryRelationPresentation) rel).setSelfRelationPoints(pnts);
			rel.setRightAngleConstraint(true);
			return;
		}
		// The end points bracket the bends so the first and last bend have neighbours.
		// makeNewPoints strips them again, so setPoints receives bends only.
		Pnt2d [] newPnts = new Pnt2d[pnts.length + 2];
		newPnts[0] = rel.getSourceEndPnt();
		for (int i = 0; i < pnts.length; i++) {
			newPnts[i + 1] = pnts[i];
		}
		newPnts[newPnts.length - 1] = rel.getTargetEndPnt();

		rel.setPoints(makeNewPoints(newPnts));
		rel.setRightAngleConstraint(true);
	}

	/**
	 * True only when an end presentation is missing or both ends share one presentation, and every
	 * bend point equals the first. An empty point list counts as all equal.
	 */
	public static boolean isCreateSelfRelation(
		IBinaryRelationPresentation rel) {
		IUPresentation preSrc = rel.getSourcePresentation();
		IUPresentation preTar = rel.getTargetPresentation();
		if (preSrc == null
				|| preTar == null
				|| preSrc == preTar) {
			Pnt2d [] pnts = rel.getPoints();
			Pnt2d p = null;
			for (int i = 0; i < pnts.length; i++) {
				if (p == null) {
					p = pnts[i];
				} else {
					if (!p.equals(pnts[i])) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 角をつくる
	 */
	protected static Pnt2d[] makeNewPoints(Pnt2d[] old) {
		Pnt2d[] newPnt = new Pnt2d[old.length];
		for (int i = 0; i < old.length; i++) {
			newPnt[i] = old[i];
		}
		// 角をつくる
		for (int i = 1; i < newPnt.length -1; i++) {
			Pnt2d left = null;
			Pnt2d right = null;
			// Neighbours are ordered by x. newPnt[i - 1] already holds the previous corrected
			// corner, so each corner builds on the last one and the order of the loop matters.
			if (newPnt[i - 1].x > newPnt[i + 1].x) {
				right = newPnt[i - 1];
				left = newPnt[i + 1];
			} else {
				left = newPnt[i - 1];
				right = newPnt[i + 1];
			}
			newPnt[i] = getOptimizedPoint(newPnt[i], left, right);
		}
		List list = new ArrayList();
		// Only interior points are collected, and consecutive equal corners are merged. For
		// example, (0,10), (0,10), (20,10) become (0,10), (20,10).
		for (int i = 1; i < newPnt.length -1; i++) {
			Pnt2d p = newPnt[i];
			if (list.isEmpty()) {
				list.add(p);
			}
			else if (!((Pnt2d) list.get(list.size() - 1)).equals(p)) {
				list.add(p);
			}
		}
		return ((Pnt2d[]) list.toArray(new Pnt2d[0]));
	}

	/**
	 * Picks corner pl (p1.x, p2.y) or pr (p2.x, p1.y), where p1 has the smaller x. The chosen
	 * corner is on the same side of a sloped p1-p2 line as p; a p already at a corner is kept.
	 */
	protected static Pnt2d getOptimizedPoint(
		Pnt2d p,
		Pnt2d p1,
		Pnt2d p2) {
		Pnt2d pl = new Pnt2d(p1.x, p2.y);
		Pnt2d pr = new Pnt2d(p2.x, p1.y);

		if (pl.equals(p) || pr.equals(p)) {
			return p;
		}
		// Example: p1 (0,0) and p2 (10,10) give var 1 and cst 0. p (2,8) lies above y = x, so pl
		// (0,10) is returned.
		double var = (p2.y - p1.y) / (p2.x - p1.x);
		double cst = p1.y - p1.x * var;
		// p1-p2 が垂直方向
		if ((Double.isInfinite(var))) {
			return pl;
		}
		if (var > 0) {
			if (p.y > var * p.x + cst) {
				return pl;
			} else {
				return pr;
			}
		} else {
			if (p.y <= var * p.x + cst) {
				return pl;
			} else {
				return pr;
			}
		}
	}

	/**
	 * Example: ends (0,0) and (100,50) give bends (50,0) and (50,50), which forms a vertical
	 * middle segment.
	 */
	public static void setConstraintForERSubType(IBinaryRelationPresentation rel) {
		Pnt2d [] pnts = new Pnt2d[2];
		if (rel.getSourceEndPnt() == null || rel.getTargetEndPnt() == null){ return; }
		pnts[0] = new Pnt2d((rel.getSourceEndPnt().x + rel.getTargetEndPnt().x)/2, rel.getSourceEndPnt().y);
		pnts[1] = new Pnt2d((rel.getSourceEndPnt().x + rel.getTargetEndPnt().x)/2, rel.getTargetEndPnt().y);
		rel.setPoints(pnts);

	}

	/**
	 * Other relations are left unchanged when no preferences are loaded.
	 */
	public static void setInitialLineShape(IBinaryRelationPresentation rel) {
		if(rel instanceof IERSubtypeRelationshipPresentation){
			setConstraintForERSubType(rel);
		}
		else{
			if (AppContext.preferences != null) {
				setLineShape(rel, AppContext.preferences.getLineShape());
			}
		}
	}

	/**
	 * アプリケーションプロパティの設定値をモデルに適用する。
	 */
	public static void setLineShapeSynWithSystemProperty(IBinaryRelationPresentation rel)
	{
		if(rel instanceof IERSubtypeRelationshipPresentation){
			setConstraintForERSubType(rel);
		}
		else{
			if (AppContext.preferences != null) {
				setLineShape(rel, AppContext.preferences.getString("uml.class_diagram.line_shape.selected"));
			}
		}
	}
	
	
	private static void setLineShape(IBinaryRelationPresentation rel, String lineShape) {
		// Other styles keep the existing points.
		StyleSupport.setValueWithSetChanged(rel, "line.shape", lineShape);
		boolean isRightAngle = false;
		if ("line_right_angle".equals(lineShape) || "curve_right_angle".equals(lineShape)) {
			isRightAngle = true;
		}
		if (isRightAngle) {
			setConstraint(rel);
		}
	}

}
