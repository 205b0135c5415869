/*
 * Tests UPresentation's style map, its transaction rollback and its clone. Style values are
 * strings stored by key; getValueStringWithAuto falls back to the diagram's value for the same key
 * when the stored value is "auto" or the key is missing. Server links are two-way, and a clone
 * starts without the original's observers.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import unnamed.AwtColorValue;

class UPresentationTest {

	@Test
	void styleValuesAreStoredAndReadBackWithAutoFallingBackToTheDiagram() {
		UPresentation p = new UPresentation();
		UDiagramImp diagram = new UDiagramImp();
		p.setDiagram(diagram);
		diagram.addStyleMap("font.color", "#112233FF");

		// The raw map keeps the literal "auto"; only the WithAuto reader resolves it against the
		// diagram.
		p.addStyleMap("font.color", "auto");
		assertEquals("auto", p.getStyleMapFromKey("font.color"));
		assertEquals("#112233FF", p.getValueStringWithAuto("font.color"));

		p.setNameFontColor(new AwtColorValue(Color.RED));
		// The colour setter writes the same key in the same #RRGGBBAA form as the diagram's value,
		// so red becomes FF0000 with alpha FF.
		assertEquals("#FF0000FF", p.getStyleMapFromKey("font.color"));
		assertEquals("#FF0000FF", p.getValueStringWithAuto("font.color"));

		p.removeStyleMap("font.color");
		assertNull(p.getStyleMapFromKey("font.color"));
		// With the key gone, the reader falls back to the diagram exactly as it did for "auto".
		assertEquals("#112233FF", p.getValueStringWithAuto("font.color"));
	}

	@Test
	void abortedTransactionRestoresStylesAndServerLinksOnBothSides() {
		UPresentation p = new UPresentation();
		UPresentation server = new UPresentation();
		p.addStyleMap("fill.color", "#FFFFFFFF");
		EntityStore store = new EntityStore();

		store.beginTransaction();
		p.addStyleMap("fill.color", "#000000FF");
		// addServer also registers p as a client of server, as checked next.
		p.addServer(server);
		assertTrue(server.getClients().contains(p));
		store.abortTransaction();

		assertEquals("#FFFFFFFF", p.getStyleMapFromKey("fill.color"));
		assertEquals(0, p.getServerNum());
		// Abort must clear the client entry on the server as well as the server entry on p.
		assertFalse(server.hasClient());
	}

	@Test
	void aCloneOfABoxWithObserversLeavesTheBoxNotifyingThemAndNotifiesNoneOfItsOwn() {
		UPresentation box = new UPresentation();
		UPresentation line = new UPresentation();
		line.addServer(box);
		int[] updates = new int[1];
		box.addObserver((o, arg) -> updates[0]++);

		UPresentation copy = (UPresentation) box.clone();
		assertTrue(copy.getObservers().isEmpty());
		copy.setChanged();
		copy.notifyObservers();
		// The copy's notification reaches none of box's observers.
		assertEquals(0, updates[0]);

		box.setChanged();
		box.notifyObservers();
		assertEquals(1, updates[0]);
		// The second observer comes from line's addServer call, so the clone left both of box's
		// observers in place.
		assertEquals(2, box.countObservers());
	}
}
