/*
 * Runs the ApplyDefaultBodyColor command with a check box menu item as the event source. It checks
 * that the item's state, first on and then off, becomes both the ColorUtil flag and the stored
 * "apply_default_body_color" preference.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit &gt; Apply Default Body Color: the check item's state becomes the flag and the stored setting.
 */
class ApplyDefaultBodyColorCommandTest {

    @TempDir
    Path dir;

    @Test
    void theCheckItemTurnsTheDefaultBodyColorOnAndOff() {
        // The preferences are backed by a file in the JUnit temporary directory, so the setting
        // written here lands in a file made for this test.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        JCheckBoxMenuItem item = new JCheckBoxMenuItem();

        item.setState(true);
        run(item);
        assertTrue(ColorUtil.shouldApplyDefaultBodyColor());
        assertTrue(AppContext.preferences.getBoolean("apply_default_body_color"));

        item.setState(false);
        run(item);
        assertFalse(ColorUtil.shouldApplyDefaultBodyColor());
        assertFalse(AppContext.preferences.getBoolean("apply_default_body_color"));
    }

    /**
     * Each call creates a new command by name and hands it the item only as the event's source, so
     * the state must be set on the item before run is called.
     */
    private static void run(JCheckBoxMenuItem item) {
        BaseCommand command = CommandFactory.createCommand("ApplyDefaultBodyColor");
        command.setEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "ApplyDefaultBodyColor"));
        command.execute();
    }
}
