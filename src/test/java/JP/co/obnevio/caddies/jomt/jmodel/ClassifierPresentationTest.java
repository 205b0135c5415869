/*
 * Builds a class box with one attribute, hides all attributes inside a transaction, and checks
 * that the box gets shorter and lists no attributes. It then aborts and checks that the height and
 * visibility come back. A second, committed transaction hides the attribute alone, and the hidden
 * state stays.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;

class ClassifierPresentationTest {

	@Test
	void hidingTheAttributeCompartmentShrinksTheBoxAndAbortRestoresIt() {
		UClassImp cls = new UClassImp();
		cls.setNameString("Order");
		UAttributeImp id = new UAttributeImp();
		id.setNameString("identifier");
		cls.addFeature(id);
		ClassifierPresentation ps = new ClassifierPresentation();
		ps.setModel(cls);
		// resize gives the box its height including the attribute row; that height is the baseline
		// compared against below.
		ps.resize();
		double height = ps.getHeight();
		assertTrue(ps.getAttributeInfos().contains(id));

		EntityStore store = new EntityStore();
		store.beginTransaction();
		ps.setAllAttributeVisibility(false);
		assertTrue(ps.getHeight() < height, "the box loses the attribute row");
		assertTrue(ps.getAttributeInfos().isEmpty());
		store.abortTransaction();

		assertTrue(ps.getAllAttributeVisibility());
		// The exact earlier height comes back after the abort.
		assertEquals(height, ps.getHeight());

		store.beginTransaction();
		ps.setFeatureVisibility(id, false);
		store.commitTransaction();
		assertFalse(ps.isFeatureVisible(id));
	}
}
