/*
 * Checks mind-map topic movement and reordering. Moving a topic shifts its whole subtree and its
 * boundary by the same vector and leaves the parent where it is; re-adding a child at an index on
 * its side reorders the right-hand children.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

class MindMapPresentationTest {

	/**
	 * Makes a 40x20 topic with auto resize off so its size stays fixed, and links it both ways, in
	 * the parent's child list and through its parent pointer.
	 */
	private static MMTopicPresentation topic(MMTopicPresentation parent, double x, double y) {
		MMTopicPresentation t = new MMTopicPresentation();
		t.setAutoResize(false);
		t.setLocation(new Pnt2d(x, y));
		t.setSize(40, 20);
		if (parent != null) {
			parent.addChildren(t);
			t.setParent(parent);
		}
		return t;
	}

	@Test
	void movingATopicCarriesItsSubtreeAndBoundaryButNotItsParent() {
		MMTopicPresentation root = topic(null, 0, 0);
		MMTopicPresentation child = topic(root, 100, 0);
		MMTopicPresentation grandChild = topic(child, 200, 30);
		MMBoundaryPresentation boundary = new MMBoundaryPresentation();
		boundary.setTopic(child);
		child.setBoundary(boundary);
		MMStyleUtil.applyBoundary(child, true);
		// The child and grandchild span x 100 to 240 and y 0 to 50; with 10 added on each side the
		// boundary runs from 90 to 250 and from -10 to 60, 160 wide and 70 high.
		assertEquals(new Rectangle2d(90, -10, 160, 70), boundary.getRect());

		// The same (10, 50) shift is expected on the child, the grandchild and the boundary, while
		// the root stays at the origin.
		child.move(new Vec2d(10, 50));

		assertEquals(new Pnt2d(0, 0), root.getLocation());
		assertEquals(new Pnt2d(110, 50), child.getLocation());
		assertEquals(new Pnt2d(210, 80), grandChild.getLocation());
		assertEquals(new Rectangle2d(100, 40, 160, 70), boundary.getRect());
	}

	@Test
	void movingAChildDownOnItsSideLandsItBeforeTheChildAtTheGivenIndex() {
		MMTopicPresentation root = topic(null, 0, 0);
		MMTopicPresentation a = topic(root, 100, 0);
		MMTopicPresentation b = topic(root, 100, 30);
		MMTopicPresentation c = topic(root, 100, 60);

		// With a taken out the right-hand list is b, c, and inserting a at index 1 gives b, a, c.
		root.addChildren(a, 1, IMMTopicPresentation.POSITION_RIGHT);

		assertEquals(List.of(b, a, c), root.getRightChildrenTopics());
	}
}
