/*
 * Checks that an explicit style value is read back as set, that the value auto falls back to the
 * diagram's value for the same key, and that aborting a transaction restores the earlier value.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

class PresentationStyleTest {

	@Test
	void styleValueIsReadBackFallsBackToTheDiagramOnAutoAndAbortRestoresIt() {
		UDiagramImp diagram = new UDiagramImp();
		diagram.addStyleMap("fill.color", "#0000ff");
		RectPresentation r = new RectPresentation();
		r.setDiagram(diagram);
		r.addStyleMap("fill.color", "#ff0000");
		assertEquals("#ff0000", r.getValueStringWithAuto("fill.color"));

		EntityStore store = new EntityStore();
		store.beginTransaction();
		// Inside the transaction the key is set to auto, so getValueStringWithAuto returns the
		// diagram's colour instead.
		r.addStyleMap("fill.color", "auto");
		assertEquals("#0000ff", r.getValueStringWithAuto("fill.color"));
		store.abortTransaction();

		// The raw style-map entry is read after the abort to show the explicit colour came back.
		assertEquals("#ff0000", r.getStyleMapFromKey("fill.color"));
	}
}
