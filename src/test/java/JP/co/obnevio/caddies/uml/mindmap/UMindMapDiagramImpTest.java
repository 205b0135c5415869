/*
 * Tests startLayout of UMindMapDiagramImp on a small tree of fixed-size topics. The helper builds
 * each topic at the origin, links it to its parent in both directions and adds it to the diagram.
 * Layout then takes the centre topic as root and places the right and left branches around it.
 */
package JP.co.obnevio.caddies.uml.mindmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;

import org.junit.jupiter.api.Test;

class UMindMapDiagramImpTest {

    /**
     * A fresh diagram for each test instance.
     */
    private final UMindMapDiagramImp diagram = new UMindMapDiagramImp();

    private MMTopicPresentation topic(MMTopicPresentation parent, String position) {
        MMTopicPresentation t = new MMTopicPresentation();
        // Auto-resize is off so every topic stays 40 by 20, and the expected positions depend only
        // on the layout.
        t.setAutoResize(false);
        t.setLocation(new Pnt2d(0, 0));
        t.setSize(40, 20);
        t.setPosition(position);
        if (parent != null) {
            parent.addChildren(t);
            t.setParent(parent);
        }
        diagram.addPresentation(t);
        return t;
    }

    @Test
    void layoutStacksEachSideAroundTheRootAndCentresItOnTheRoot() {
        MMTopicPresentation root = topic(null, IMMTopicPresentation.POSITION_CENTER);
        MMTopicPresentation right1 = topic(root, IMMTopicPresentation.POSITION_RIGHT);
        MMTopicPresentation right2 = topic(root, IMMTopicPresentation.POSITION_RIGHT);
        MMTopicPresentation left = topic(root, IMMTopicPresentation.POSITION_LEFT);
        MMTopicPresentation grandChild = topic(right2, IMMTopicPresentation.POSITION_RIGHT);

        // Until this call every topic sits at (0, 0); one pass places them all.
        diagram.startLayout();

        assertSame(root, diagram.getRoot());
        // Right side: two branches of height 20 and a gap of 10, centred on the root's centre (y 10).
        assertEquals(new Pnt2d(70, -15), right1.getLocation());
        assertEquals(new Pnt2d(70, 15), right2.getLocation());
        // 140 is right2's x of 70, plus its width of 40, plus the same horizontal gap of 30 as
        // between root and its children; as right2's only child, grandChild shares its y of 15.
        assertEquals(new Pnt2d(140, 15), grandChild.getLocation());
        // Left side: one branch, right edge 30 left of the root.
        assertEquals(new Pnt2d(-70, 0), left.getLocation());
    }
}
