/*
 * Checks that a click near an association's line picks the association end on that side. The root
 * model, both classifiers and the association are created inside a store transaction that is never
 * committed. tearDown aborts that transaction after each test.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JomtUtilitiesTest {

    private final JomtEntityStore store = new JomtEntityStore();

    @AfterEach
    void tearDown() {
        store.abortTransaction();
    }

    @Test
    void associationEndIsTheOneWhoseLineEndIsNearerTheClick() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier a = new SimpleClassifier(store).createClassifier(root, "A");
        UClassifier b = new SimpleClassifier(store).createClassifier(root, "B");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] { a, b });
        // A straight three-point line along y = 0, running from (0, 0) to (100, 0).
        Pnt2d[] line = { new Pnt2d(0, 0), new Pnt2d(50, 0), new Pnt2d(100, 0) };

        // The first point of the line belongs to the first end, the last point to the second.
        assertSame(association.getConnections().get(0),
                JomtUtilities.getAssociationEnd(association, new Pnt2d(20, 5), line));
        // (90, 5) is about 11 from the last point (100, 0) and about 90 from the first, so the
        // second end is expected. The click (20, 5) above is about 21 from the first point and
        // about 80 from the last.
        assertSame(association.getConnections().get(1),
                JomtUtilities.getAssociationEnd(association, new Pnt2d(90, 5), line));
    }
}
