/*
 * Tests that StereotypeDefinition turns stored icon content into an image. An SVG definition made
 * with the full constructor renders when a size is asked for first, and replacing a working PNG
 * icon with content that can't be drawn leaves no image.
 */
package JP.co.obnevio.caddies.uml.profile;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class StereotypeDefinitionTest {

    /**
     * A 10 by 10 red square, which differs in size from the 16 by 16 asked for below.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
            + "<rect width=\"10\" height=\"10\" fill=\"red\"/></svg>";

    /** 全項目のコンストラクタで作った SVG の定義は、最初に大きさを指定しても絵を返す。 */
    @Test
    void anSvgDefinitionGivesASizedIconFirst() {
        StereotypeDefinition definition = new StereotypeDefinition("def-1", StereotypeDefinition.CLASS_INT,
                "actor", "", "svg", SVG);

        // The first image request already carries a size.
        assertNotNull(definition.getIconImage(16, 16));
    }

    /** 描けない内容に替えると、前の絵は残らない。 */
    @Test
    void contentThatCannotBeDrawnDropsTheOldIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8 by 8 image written as PNG bytes gives a valid icon without any file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        StereotypeDefinition definition = new StereotypeDefinition();
        definition.setIcon(new ByteArrayInputStream(png.toByteArray()));
        assertNotNull(definition.getIconImage());

        // Plain text can't be decoded as an image.
        definition.setIconContent("not an image");

        // The earlier PNG image must not be kept as a fallback.
        assertNull(definition.getIconImage());
    }
}
