/*
 * Checks that moving and resizing a rectangle presentation inside a transaction are undone by an
 * abort, and that a binary relation's ends follow its presentations when one of them moves. The
 * relation is given its two ends and its points computed once, then checked again after the target
 * moves below the source.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;

class RectAndRelationPresentationTest {

	private static RectPresentation rect(double x, double y, double w, double h) {
		RectPresentation r = new RectPresentation();
		r.setLocation(new Pnt2d(x, y));
		r.setSize(w, h);
		return r;
	}

	@Test
	void moveAndResizeInsideATransactionAreUndoneByAbort() {
		RectPresentation r = rect(10, 20, 100, 50);
		EntityStore store = new EntityStore();

		store.beginTransaction();
		// The shift (5, -5) takes the corner from (10, 20) to (15, 15); the resize then gives
		// 200x80.
		r.move(new Vec2d(5, -5));
		r.setSize(200, 80);
		assertEquals(new Rectangle2d(15, 15, 200, 80), r.getRect());
		store.abortTransaction();

		assertEquals(new Rectangle2d(10, 20, 100, 50), r.getRect());
	}

	@Test
	void relationEndsFollowTheirPresentationsWhenTheyMove() {
		RectPresentation source = rect(0, 0, 100, 50);
		RectPresentation target = rect(300, 0, 100, 50);
		BinaryRelationPresentation rel = new BinaryRelationPresentation();
		rel.setSourcePresentation(source);
		rel.setTargetPresentation(target);
		// updatePoints computes the ends from the current rectangles: the source's right edge x =
		// 0 + 100 and mid-height y = 50 / 2 = 25, and the target's left edge x = 300.
		rel.updatePoints();

		// the line leaves the source on its right edge and enters the target on its left edge
		assertEquals(new Pnt2d(100, 25), rel.getSourceEndPnt());
		assertEquals(new Pnt2d(300, 25), rel.getOuterPoints()[1]);

		target.move(new Vec2d(0, 200));
		// The target's observers are told of the move before the relation's points are read.
		target.notifyObservers();

		Pnt2d[] outer = rel.getOuterPoints();
		Pnt2d end = outer[outer.length - 1];
		// The end point is wrapped as a zero-size rectangle so isOnTopLine can test it against the
		// moved target's top edge, as the target now lies below the source.
		assertTrue(target.isOnTopLine(new Rectangle2d(end.x, end.y, 0, 0)),
				"end " + end + " on the moved target's top edge");
		// The start point stays within the source's vertical span, 0 to 50.
		assertTrue(source.getRect().getMaxY() >= outer[0].y && outer[0].y >= source.getRect().getMinY());
	}
}
