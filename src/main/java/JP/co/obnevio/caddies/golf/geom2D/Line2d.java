/*
 * A line segment that can be passed wherever a Line2D.Double is expected, with an on-segment test
 * that allows a fixed small distance.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * 2点を結ぶ線分. java.awt.geom.Line2D.Double として渡せる.
 */
public class Line2d extends Line2D.Double {
	private static final long serialVersionUID = 1L;

	/** 点がこの線分上にあるとみなす距離. */
	private static final double TOLERANCE = 1.0E-6;

	public Line2d(Point2D p1, Point2D p2) {
		super(p1, p2);
	}

	public Line2d(double x1, double y1, double x2, double y2) {
		super(x1, y1, x2, y2);
	}

	/**
	 * 点がこの線分の上 (端点を含む) にあるか.
	 */
	public boolean isPointOnLine(Pnt2d p) {
		// ptSegDist measures to the finite segment, so points lying on the line's extension beyond
		// either end point fail.
		return ptSegDist(p) <= TOLERANCE;
	}
}
