/*
 * Finds which segment of a polyline, given as an array of points, passes within TOLERANCE of a
 * point.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * 折れ線の上の点の位置を探します。
 */
public class PolygonPointLocator {

	/** 線の上にあるとみなす距離 */
	public static final double TOLERANCE = 1.0;

	private PolygonPointLocator() {
	}

	/**
	 * p が乗っている線分 (points[i], points[i+1]) の i。どの線分にも乗っていなければ -1。
	 */
	public static int getIndexOnLine(Pnt2d p, Pnt2d[] points) {
		if (p == null || points == null) {
			return -1;
		}
		// Segments are tested in order and the first one within TOLERANCE wins. For example, a
		// point exactly on points[1] of a three-point line returns 0, not 1. Segments with a null
		// end are skipped.
		for (int i = 0; i + 1 < points.length; i++) {
			if (points[i] != null && points[i + 1] != null
					&& new Line2d(points[i], points[i + 1]).ptSegDist(p) <= TOLERANCE) {
				return i;
			}
		}
		return -1;
	}
}
