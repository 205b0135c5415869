/*
 * Installs a bundle that has only a manifest, disables it in a PluginListDialog on the Swing event
 * thread, and checks that its symbolic name is written to a temporary preference file. It then
 * checks that AstahPluginConfigurationManager leaves that bundle unstarted. AppContext.preferences
 * is swapped for a store on that file during the test, and finally puts the old store back and
 * uninstalls the bundle. The test is skipped when no display is available.
 */
package com.fenralia.astah.extension.plugin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import com.fenralia.astah.extension.plugin.AstahPluginConfigurationManager;
import com.fenralia.astah.extension.plugin.PluginManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * 一覧で止めたプラグインが、閉じたときに利用者設定に保存され、次の起動処理で起動されないことを確かめる。
 */
class PluginListDialogTest {

    @Test
    void aPluginDisabledInTheListIsSavedAndNotStartedAgain(@TempDir Path home) throws Exception {
        // The dialog needs a graphics environment, so on a headless JVM the test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        if (PluginManager.getInstance().getContext() == null) {
            String savedHome = System.getProperty("user.home");
            System.setProperty("user.home", home.toString());
            try {
                PluginManager.getInstance().start(new String[0]);
            } finally {
                System.setProperty("user.home", savedHome);
            }
        }
        BundleContext context = PluginManager.getInstance().getContext();
        File jar = home.resolve("listed.jar").toFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "plugin.test.listed");
        // Closing the stream at once leaves a jar holding just the manifest, with no activator and
        // no plugin.xml.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        Bundle bundle = context.installBundle(jar.toURI().toString());
        PreferenceStore savedPreferences = AppContext.preferences;
        File file = home.resolve("preferences.properties").toFile();
        AppContext.preferences = new PreferenceStore(file);
        try {
            // A one-element array lets the lambda hand the dialog out, because a lambda can only
            // capture effectively final locals.
            PluginListDialog[] dialog = new PluginListDialog[1];
            // invokeAndWait blocks until the runnable finishes on the event thread and rethrows
            // any failure, including a failed assertion, wrapped in an InvocationTargetException.
            SwingUtilities.invokeAndWait(() -> {
                dialog[0] = new PluginListDialog(null, context);
                TableModel model = dialog[0].table.getModel();
                for (int row = 0; row < model.getRowCount(); row++) {
                    // Column 3 is expected to hold the symbolic name; the matching row is selected
                    // so that the actions apply to it.
                    if ("plugin.test.listed".equals(model.getValueAt(row, 3))) {
                        dialog[0].table.setRowSelectionInterval(row, row);
                    }
                }
                assertTrue(dialog[0].disableAction.isEnabled());
                assertFalse(dialog[0].enableAction.isEnabled());
                // Disabling updates the selected row: column 6 now shows the dialog's deleteIcon,
                // and enabling becomes available.
                dialog[0].disableAction.actionPerformed(null);
                int row = dialog[0].table.getSelectedRow();
                assertSame(dialog[0].deleteIcon, model.getValueAt(row, 6));
                assertTrue(dialog[0].enableAction.isEnabled());
                dialog[0].dispose();
            });
            // This empty runnable returns only after everything queued earlier on the event
            // thread, such as work posted while disposing, has run. Only then is the file read.
            SwingUtilities.invokeAndWait(() -> { });

            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                saved.load(in);
            }
            // With one disabled plugin, the stored value is just plugin.test.listed.
            assertEquals("plugin.test.listed", saved.getProperty("jude.plugin.disabled_plugins"));
            // Checking the engine for this bundle must not start it, so the bundle stays
            // INSTALLED.
            new AstahPluginConfigurationManager().checkEngine(new Bundle[] {bundle});
            assertEquals(Bundle.INSTALLED, bundle.getState());
        } finally {
            AppContext.preferences = savedPreferences;
            bundle.uninstall();
        }
    }
}
