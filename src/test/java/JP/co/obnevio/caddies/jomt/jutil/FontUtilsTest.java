/*
 * Checks that a model's font style entries become a font description and then an AWT font, with an
 * empty size entry turned into 12 while the name and the bold style pass through unchanged.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;

import java.awt.Font;

import org.junit.jupiter.api.Test;

class FontUtilsTest {

    @Test
    void projectFontFromStyleMapFillsEmptySizeAndKeepsStyle() {
        UModelImp model = new UModelImp();
        model.addStyleMap("font.name", "Serif");
        model.addStyleMap("font.style", "BOLD");
        model.addStyleMap("font.size", "");

        JFont jfont = FontUtils.getModelJFont(model);
        assertEquals("Serif,BOLD,12", jfont.toString());

        Font font = FontFactory.toFont(jfont);
        assertTrue(font.isBold());
        assertEquals(12, font.getSize());
        assertEquals("Serif", font.getName());
    }
}
