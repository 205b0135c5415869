/*
 * Checks parts of the application context: preferences saved to the user settings directory under
 * user.home and read back by a new store alongside the shipped defaults; a colour set from a
 * config string keeping its alpha and telling listeners; the project manager switching, restoring
 * and closing the current project and the events it fires; the licence checks reporting false; and
 * the edition and version strings built from the shipped product properties.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.license.LicenseChecker;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;

import unnamed.AwtColorValue;

class ContextTest {

    @Test
    void preferenceSavedInUserSettingsDirectoryIsReadBackByANewStore(@TempDir Path home) {
        String oldHome = System.getProperty("user.home");
        // user.home points at a temporary directory so the store writes there; the old value is
        // put back in finally because the system property is global.
        System.setProperty("user.home", home.toString());
        try {
            PreferenceStore store = new PreferenceStore();
            // Before anything is set, the values come from the shipped defaults.
            assertFalse(store.getBoolean("file.auto_save"), "shipped default");
            assertEquals(10, store.getInt("file.auto_save.timing"), "shipped default");
            store.setBoolean("file.auto_save", true);
            store.setInt("file.auto_save.timing", 3);
            store.save();

            File file = new File(SystemSettings.getUserSettingsDirectory(), PreferenceStore.FILE_NAME);
            // The saved file lies under the redirected home, which shows the settings directory is
            // derived from user.home.
            assertTrue(file.getPath().startsWith(home.toString()), file.getPath());
            assertTrue(file.isFile());

            PreferenceStore reread = new PreferenceStore();
            assertTrue(reread.getBoolean("file.auto_save"));
            assertEquals(3, reread.getInt("file.auto_save.timing"));
            // The stored value is 3 while getDefaultValue still gives the shipped 10.
            assertEquals("10", reread.getDefaultValue("file.auto_save.timing"));
            // an untouched key still comes from the shipped defaults
            assertEquals("line", reread.getString("uml.class_diagram.line_shape.selected"));
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    void colourSetFromAConfigValueReadsBackWithItsAlphaAndNotifiesListeners() {
        PreferenceStore store = new DefaultPreferences();
        List events = new ArrayList();
        store.addPropertyChangeListener(events::add);
        // the SetColorCommand callers pass ColorValue.toConfigValue(), "#RRGGBBAA"
        store.setColor("default_body_color", new AwtColorValue(new Color(255, 0, 0, 128)).toConfigValue());
        // The colour reads back with its alpha of 128.
        assertEquals(new Color(255, 0, 0, 128), store.getColorValue("default_body_color").getColor());
        assertTrue(events.stream().anyMatch(e -> "default_body_color".equals(((PropertyChangeEvent) e).getPropertyName())));
        // Setting the colour changes the current value only; the shipped default is still white.
        assertEquals("#FFFFFF", store.getDefaultValue("default_body_color"), "the shipped default stays apart");
    }

    @Test
    void currentProjectSwitchesWhenSetAndClosedAndListenersAreTold() {
        // This manager is made for this test, with a listener that collects every event it fires.
        ProjectManager manager = ProjectManager.newInstance();
        List events = new ArrayList();
        manager.addPropertyChangeListener(events::add);

        Project opened = new Project(new JomtEntityStore());
        manager.setCurrentProject(opened);
        assertSame(opened, manager.getCurrentProject());
        assertSame(opened.doc, manager.getCurrentStore());
        // Setting the first project fires one isLoadedPrj event from false to true, sent by the
        // manager.
        assertEquals(1, events.size());
        PropertyChangeEvent open = (PropertyChangeEvent) events.get(0);
        assertEquals("isLoadedPrj", open.getPropertyName());
        assertSame(manager, open.getSource());
        assertEquals(Boolean.FALSE, open.getOldValue());
        assertEquals(Boolean.TRUE, open.getNewValue());

        // a project made current for a while (as during a merge) gives way to the opened one again
        Project other = new Project(new JomtEntityStore());
        manager.setCurrentProject(other);
        assertSame(other, manager.getCurrentProject());
        // resetCurrentProject goes back to the opened project; the switch to other and the reset
        // each add one event, making three.
        manager.resetCurrentProject();
        assertSame(opened, manager.getCurrentProject());
        assertEquals(3, events.size());
        PropertyChangeEvent back = (PropertyChangeEvent) events.get(2);
        assertEquals("currentProject", back.getPropertyName(), "no open/close change while a project stays loaded");
        assertSame(other, back.getOldValue());
        assertSame(opened, back.getNewValue());

        // Closing the opened project clears both the current project and its store and fires a
        // fourth event, loaded from true to false.
        manager.closeProject(opened);
        assertNull(manager.getCurrentProject());
        assertNull(manager.getCurrentStore());
        assertEquals(4, events.size());
        PropertyChangeEvent close = (PropertyChangeEvent) events.get(3);
        assertEquals(Boolean.TRUE, close.getOldValue());
        assertEquals(Boolean.FALSE, close.getNewValue());
    }

    @Test
    void licenceCheckRefusesWithoutALicence() {
        // With no licence in place, every check here reports false.
        assertFalse(LicenseChecker.check());
        assertFalse(LicenseManager.getInstance().isLicensed());
        assertFalse(LicenseManager.getInstance().hasFullLicense());
        assertFalse(LicenseChecker.getInstance().hasIncorrectUserLicense());
    }

    @Test
    void editionCodeComesFromTheShippedProductProperties() throws Exception {
        Properties shipped = new Properties();
        // The shipped properties file is read from the classpath under the settings resource path.
        try (InputStream in = getClass().getResourceAsStream(SystemSettings.RESOURCE_PATH + "JudeProp.properties")) {
            shipped.load(in);
        }
        String code = shipped.getProperty("jude.edition");
        assertEquals(code, SystemSettings.getEdition());
        // The version string is the edition's product name for that code, a space, then the
        // product version.
        assertEquals(shipped.getProperty("product.edition." + code) + " " + shipped.getProperty("product.version"),
                VersionInfo.getVersionString());
    }
}
