/*
 * Tests that model elements keep both sides of their links in step and enforce well-formedness
 * rules. Edits made inside an EntityStore transaction are undone on abort, including the
 * back-reference held by the stereotype. Association ends and generalizations update the opposite
 * side whichever end is set. ensureWellFormed rejects a sibling of the same kind and name in a
 * package, and rejects a generalization cycle.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotypeImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackageImp;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UModelElementImpTest {

    @Test
    void abortedTransactionUndoesEditOnBothEnds() {
        EntityStore store = new EntityStore();
        UClassImp cls = new UClassImp();
        cls.setNameString("Order");
        UStereotypeImp entity = new UStereotypeImp();

        // The class was named before the transaction began, so abort must return it to "Order"
        // rather than to no name.
        store.beginTransaction();
        cls.setNameString("Invoice");
        cls.addStereotype(entity);
        // addStereotype also records the class on the stereotype's side, and abort must clear
        // both.
        assertSame(cls, entity.getExtendedElements().get(0));
        store.abortTransaction();

        assertEquals("Order", cls.getNameString());
        assertTrue(cls.getStereotypes().isEmpty());
        assertTrue(entity.getExtendedElements().isEmpty());
    }

    @Test
    void associationEndsFollowTheirAssociation() {
        UAssociationImp assoc = new UAssociationImp();
        UAssociationEndImp first = new UAssociationEndImp();
        UAssociationEndImp second = new UAssociationEndImp();

        assoc.addConnection(first);
        // Setting the association from the end side appends the end just as addConnection does, so
        // the order is first, then second.
        second.setAssociation(assoc);
        assertSame(assoc, first.getAssociation());
        assertEquals(Arrays.asList(first, second), assoc.getConnections());

        // Removing a connection also clears the end's own association.
        assoc.removeConnection(first);
        assertNull(first.getAssociation());
        UAssociationImp other = new UAssociationImp();
        // Reassigning detaches second from assoc; first was already removed, so assoc is left
        // empty.
        second.setAssociation(other);
        assertTrue(assoc.getConnections().isEmpty());
        assertSame(second, other.getConnection(0));
    }

    @Test
    void siblingOfSameKindAndNameIsRefused() {
        UPackageImp pkg = new UPackageImp();
        UClassImp a = new UClassImp();
        UClassImp b = new UClassImp();
        a.setNameString("Item");
        b.setNameString("Item");
        pkg.addOwnedElement(a);
        pkg.addOwnedElement(b);

        // Only b is checked here; it clashes with a, which has the same kind and name in the same
        // package.
        assertThrows(UMLSemanticsException.class, () -> b.ensureWellFormed());
        // Renaming alone clears the clash, with both classes still owned by pkg.
        b.setNameString("Item_0");
        b.ensureWellFormed();
    }

    @Test
    void circularGeneralizationIsRefused() {
        UClassImp base = new UClassImp();
        UClassImp derived = new UClassImp();
        UGeneralizationImp up = new UGeneralizationImp();
        up.setSubtype(derived);
        up.setSupertype(base);
        assertSame(up, base.getSpecializations().get(0));
        // A single generalization from derived up to base is not a cycle, so this must not throw.
        derived.ensureWellFormed();

        UGeneralizationImp back = new UGeneralizationImp();
        back.setSubtype(base);
        back.setSupertype(derived);
        // With back in place, base is both supertype and subtype of derived, which forms a
        // two-step cycle.
        assertThrows(UMLSemanticsException.class, () -> base.ensureWellFormed());
    }
}
