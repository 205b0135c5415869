/*
 * Checks that containment lines grouped in a shared group leave their parent from a single point
 * and bend along the group's bundle line, and that a line taken out of the group loses its bend
 * points.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

class SharedGroupPresentationTest {

	private static RectPresentation box(double x, double y) {
		RectPresentation r = new RectPresentation();
		r.setLocation(new Pnt2d(x, y));
		r.setSize(60, 30);
		return r;
	}

	/**
	 * Sets the line's start on the parent as fractions: sourceX across, and 1.0 for the bottom
	 * edge.
	 */
	private static ContainmentPresentation containment(RectPresentation parent, RectPresentation child,
			double sourceX) {
		ContainmentPresentation c = new ContainmentPresentation();
		c.setParentPresentation(parent);
		c.setChildPresentation(child);
		c.setSourceEnd(sourceX, 1.0);
		return c;
	}

	@Test
	void groupedContainmentsLeaveTheParentTogetherAndRunAlongTheBundleLine() {
		RectPresentation parent = box(100, 0);
		ContainmentPresentation left = containment(parent, box(0, 200), 0.5);
		ContainmentPresentation right = containment(parent, box(200, 200), 0.9);
		ContainmentGroupPresentation group = new ContainmentGroupPresentation();
		group.setBundledDirection(0);
		// The assertions below expect the bend points at y 120, taken from the bundled point set
		// here.
		group.setBundledPoint(new Pnt2d(0, 120));

		group.add(left);
		group.add(right);

		assertSame(group, right.getSharedGroup());
		// The two lines asked for starts at 0.5 and 0.9 across the parent, yet once grouped they
		// start at the same point.
		assertEquals(left.getSourceEndPnt(), right.getSourceEndPnt());
		Pnt2d[] bend = right.getPoints();
		assertEquals(120, bend[0].y);
		assertEquals(120, bend[1].y);

		group.remove(right);
		// After removal the line has no bend points left.
		assertEquals(0, right.getPoints().length);
	}
}
