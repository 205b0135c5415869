/*
 * Relation line type whose one default method projects an offset from the source end onto the
 * nearest point of the line.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

public interface ITransitionPresentation extends IBinaryRelationPresentation {

	/**
	 * 線の上で、始点から v だけずれた点に最も近い点 (外側の折れ線、まだ無ければ始点と終点を結ぶ線分の上)。
	 *
	 * @param v 始点からのずれ
	 * @return 線の上の点
	 */
	default Pnt2d getPreferedPnt(Vec2d v) {
		Pnt2d start = getSourceEndPnt();
		double px = start.x + v.x;
		double py = start.y + v.y;
		Pnt2d best = new Pnt2d(px, py);
		double bestDist = Double.MAX_VALUE;
		Pnt2d[] points = getOuterPoints();
		// With fewer than two outer points there is no segment, so the straight source-to-target
		// segment is used instead.
		if (points == null || points.length < 2) {
			points = new Pnt2d[] { start, getTargetEndPnt() };
		}
		for (int i = 0; i < points.length - 1; i++) {
			double dx = points[i + 1].x - points[i].x;
			double dy = points[i + 1].y - points[i].y;
			double len = dx * dx + dy * dy;
			// t is the projection clamped to 0..1 so the point stays on the segment; a zero-length
			// segment uses its start. Segment (0,0)-(10,0) and point (4,3) give t = 0.4 and the
			// point (4,0).
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - points[i].x) * dx + (py - points[i].y) * dy) / len));
			Pnt2d p = new Pnt2d(points[i].x + t * dx, points[i].y + t * dy);
			double dist = (p.x - px) * (p.x - px) + (p.y - py) * (p.y - py);
			if (dist < bestDist) {
				bestDist = dist;
				best = p;
			}
		}
		return best;
	}
}
