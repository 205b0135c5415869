/*
 * Builds throwaway OSGi bundle jars, starts the shared PluginManager against a temporary home, and
 * then checks three things: the state of each bundle, the menu that PluginMenuBuilder inserts from
 * the started bundle's plugin.xml, and what clicking that menu item does. The nested Activator and
 * CountingAction compile with the test and are copied into a jar as class files, so the framework
 * loads them from the bundle. They report back only through system properties. Those properties
 * and the manager singleton outlive the test, so its expected values assume the keys it reads
 * start out unset.
 */
package com.fenralia.astah.extension.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;
import com.fenralia.jude.api.inf.ui.IWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * plugins フォルダのバンドルを OSGi フレームワークで起動し (アクティベータが呼ばれる)、その
 * plugin.xml のアクションがメニューに入って、選ぶとバンドルのアクションが動くことを確かめる。
 */
class PluginMenuBuilderTest {

    /** バンドルのアクティベータ。起動されたことをシステムプロパティに残す。 */
    public static class Activator implements BundleActivator {
        @Override
        public void start(BundleContext context) {
            // This property is the only evidence that the framework ran the activator, because the
            // test never gets hold of the activator instance.
            System.setProperty("plugin.test.activated", "yes");
        }

        @Override
        public void stop(BundleContext context) {
        }
    }

    /** バンドルのアクション。動いた回数をシステムプロパティに残し、二度目は予期しないエラーにする。 */
    public static class CountingAction implements IPluginActionDelegate {
        @Override
        public Object run(IWindow window) throws UnExpectedException {
            // Integer.getInteger parses the property and falls back to 0 when it is unset, so the
            // first call yields 1 and the second yields 2.
            int runs = Integer.getInteger("plugin.test.runs", 0) + 1;
            System.setProperty("plugin.test.runs", String.valueOf(runs));
            // Only the first run returns normally; every later run throws, which lets the test
            // check that a failing run leaves the earlier result in place.
            if (runs > 1) {
                throw new UnExpectedException();
            }
            return "done";
        }
    }

    @Test
    void bundleIsStartedAndItsActionGoesBetweenPluginAndHelpAndRuns(@TempDir Path home) throws Exception {
        // user.home points at the temporary directory only while the plugin folder is located and
        // the manager starts. The finally block restores it even if start throws.
        String savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            File plugins = new File(SystemSettings.getUserSettingsDirectory(), PluginManager.PLUGIN_DIRECTORY);
            plugins.mkdirs();
            // There are three bundles. counting has a version, the professional/UML edition, an
            // activator and an action. future asks for version 99.0 and has no activator. other
            // has no version and is marked community.
            writeBundle(new File(plugins, "counting.jar"), "plugin.test.counting", "1.0", true);
            writeBundle(new File(plugins, "future.jar"), "plugin.test.future", "99.0", false);
            writeBundle(new File(plugins, "other.jar"), "plugin.test.other", null, false);
            PluginManager.getInstance().start(new String[0]);
        } finally {
            System.setProperty("user.home", savedHome);
        }
        // The expected outcome is that only counting becomes ACTIVE; the other two stay INSTALLED,
        // and counting's activator has set the property.
        assertEquals("yes", System.getProperty("plugin.test.activated"));
        // 新しい版を求めるプラグインは入るが起動されない。ほかのエディション用のものも同じ。
        assertEquals(Bundle.INSTALLED, bundle("plugin.test.future").getState());
        assertEquals(Bundle.INSTALLED, bundle("plugin.test.other").getState());
        assertEquals(Bundle.ACTIVE, bundle("plugin.test.counting").getState());

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.setName("managementview.menu.file");
        JMenu help = new JMenu("Help");
        help.setName("managementview.menu.help");
        menuBar.add(file);
        menuBar.add(help);
        PluginMenuBuilder builder = new PluginMenuBuilder(XPathFactory.newInstance().newXPath(),
                DocumentBuilderFactory.newInstance().newDocumentBuilder());
        // The builder reads plugin.xml through the context of the already started manager, so the
        // bundle must be started before applyMenuBar runs.
        builder.setBundleContext(PluginManager.getInstance().getContext());
        builder.applyMenuBar(menuBar);

        // Worked example: before the call, File is at 0 and Help at 1; afterwards File is at 0,
        // the plugin menu at 1 and Help at 2. Help stays the very same object.
        assertEquals(3, menuBar.getMenuCount());
        JMenu plugin = menuBar.getMenu(1);
        assertEquals("managementview.menu.plugin", plugin.getName());
        assertSame(help, menuBar.getMenu(2));
        JMenuItem item = plugin.getItem(0);
        // The label &amp;Count unescapes to &Count, which shows as Count with C as its mnemonic.
        // The item's name is the plugin menu's name plus the action id count.
        assertEquals("Count", item.getText());
        assertEquals('C', item.getMnemonic());
        assertEquals("managementview.menu.plugin.count", item.getName());

        item.doClick();
        assertEquals("1", System.getProperty("plugin.test.runs"));
        // The first action listener is expected to be the PluginAction, which keeps the value
        // returned by the last successful run.
        PluginAction action = (PluginAction) item.getActionListeners()[0];
        assertEquals("done", action.getActionRunResult());

        // 予期しないエラーでは前の結果が残る。
        item.doClick();
        // The counter at 2 shows that CountingAction threw this time, yet the stored result is
        // still done from the first run.
        assertEquals("2", System.getProperty("plugin.test.runs"));
        assertEquals("done", action.getActionRunResult());
    }

    /**
     * Searches every bundle in the manager's context by symbolic name; when none matches, an
     * AssertionError fails the test.
     */
    private static Bundle bundle(String symbolicName) {
        for (Bundle b : PluginManager.getInstance().getContext().getBundles()) {
            if (symbolicName.equals(b.getSymbolicName())) {
                return b;
            }
        }
        throw new AssertionError(symbolicName + " not installed");
    }

    /**
     * When withAction is false the jar holds only a manifest. A null version means no
     * Astah-Version header and the community edition.
     */
    private static void writeBundle(File jar, String symbolicName, String version, boolean withAction)
            throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", symbolicName);
        if (version != null) {
            main.putValue("Astah-Version", version);
            main.putValue("Astah-Edition", "professional, UML");
        } else {
            main.putValue("Astah-Edition", "community");
        }
        if (withAction) {
            main.putValue("Bundle-Activator", Activator.class.getName());
        }
        // The bundle imports the framework and UI API packages, so its copied classes resolve
        // BundleActivator and IPluginActionDelegate from outside the bundle.
        main.putValue("Import-Package", "org.osgi.framework,com.fenralia.jude.api.inf.ui");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            // Returning here still closes the stream through try-with-resources.
            if (!withAction) {
                return;
            }
            out.putNextEntry(new JarEntry("plugin.xml"));
            // Declares one action, with id count and an empty menubarPath, under the actionSets
            // extension point. Its class attribute is the nested class's binary name.
            out.write(("<plugin><extension point=\"actionSets\"><actionSet>"
                    + "<action id=\"count\" label=\"&amp;Count\" class=\"" + CountingAction.class.getName()
                    + "\" menubarPath=\"\"/></actionSet></extension></plugin>").getBytes(StandardCharsets.UTF_8));
            // Copies each compiled class from the test classpath to its resource path. For
            // example, the binary name ending in PluginMenuBuilderTest$Activator becomes
            // com/fenralia/astah/extension/plugin/PluginMenuBuilderTest$Activator.class.
            for (Class c : new Class[] {Activator.class, CountingAction.class}) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
