/*
 * Checks the order in which a sub-item's font colour is looked up: the colour for that one item
 * first, then the colour for all sub-items, then the name font colour. Clearing the item's entry
 * removes its style key, so the lookup falls back to the all-sub-items colour.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import unnamed.AwtColorValue;

class StyleSupportTest {

	@Test
	void subItemFontColorFallsBackToTheWholeSubItemsThenTheNameAndIsClearedWithItsElement() {
		UClassImp clazz = new UClassImp();
		UAttributeImp attr = new UAttributeImp();
		// The attribute's id forms its per-item style key, font.color.subitem. followed by the id,
		// as the check after clearing shows.
		attr.setId("attr-1");
		clazz.addFeature(attr);
		UPresentation pres = new UPresentation();
		pres.setModel(clazz);
		clazz.addPresentation(pres);

		pres.setNameFontColor(new AwtColorValue(Color.BLUE));
		// Only the name font colour is set so far, so the sub-item lookup falls back to it.
		assertEquals(Color.BLUE, StyleSupport.getSubItemFontColorWithAuto(pres, attr).getColor());

		pres.setSubItemFontColor(new AwtColorValue(Color.GREEN));
		assertEquals(Color.GREEN, StyleSupport.getSubItemFontColorWithAuto(pres, attr).getColor());

		pres.setSubItemFontColor(attr, new AwtColorValue(Color.RED));
		// The per-item colour takes precedence over both colours set before it.
		assertEquals(Color.RED, StyleSupport.getSubItemFontColorWithAuto(pres, attr).getColor());

		StyleSupport.clearSubItemIdInStyleMap(attr);
		assertNull(pres.getStyleMapFromKey("font.color.subitem.attr-1"));
		// With the per-item entry gone, the all-sub-items colour, green, is used again.
		assertEquals(Color.GREEN, StyleSupport.getSubItemFontColorWithAuto(pres, attr).getColor());
	}
}
