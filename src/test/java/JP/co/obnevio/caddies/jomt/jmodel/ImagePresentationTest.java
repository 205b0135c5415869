/*
 * Checks that an image presentation with no picture clears a picture set later, both when its
 * stored state is restored and when attributes are copied from an image presentation without one.
 * Each test gets preferences backed by a file in a temporary directory; setUp swaps the shared
 * AppContext.preferences and tearDown puts the old value back.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.IconImageResource;

class ImagePresentationTest {

    @TempDir
    Path dir;

    private PreferenceStore savedPreferences;

    @BeforeEach
    void setUp() {
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
    }

    @AfterEach
    void tearDown() {
        AppContext.preferences = savedPreferences;
    }

    /**
     * Builds a 40x20 RGB picture in memory, so no image file is needed.
     */
    private static IconImageResource picture() {
        return new IconImageResource(new ImageIcon(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB)));
    }

    /** 画像のない状態に戻すと、後から設定した画像は消える。 */
    @Test
    void restoringAStateWithoutAnImageClearsTheImage() {
        ImagePresentation image = new ImagePresentation();
        Hashtable before = new Hashtable();
        // The snapshot is taken before any picture is set, so it records the empty state that
        // restoreState must bring back.
        image.storeState(before);
        image.setImage(picture());

        image.restoreState(before);

        assertNull(image.getImage());
    }

    /** 画像のない画像要素から属性を写すと、画像もなくなる。 */
    @Test
    void copyingFromAnImageWithoutPictureLeavesNoPicture() {
        ImagePresentation image = new ImagePresentation();
        image.setImage(picture());

        // The source is a new image presentation with no picture, so the copy has none to give.
        image.attributesCopy(new ImagePresentation());

        assertNull(image.getImage());
    }
}
