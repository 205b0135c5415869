/*
 * Installs a bundle that declares two extraTab views and applies them to a menu bar and a
 * ManagementViewContainer. It then checks the tabbed pane that appears in the extra panel, the
 * activation callbacks on tab switches, and the show/hide item added to the View menu. Both views
 * share one logging helper that appends to a system property, so the recorded string shows the
 * order of activated and deactivated calls. The manager singleton is reused if it is already
 * started, and the bundle is uninstalled at the end.
 */
package com.fenralia.astah.extension.plugin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import com.fenralia.astah.extension.plugin.PluginManager;
import com.fenralia.jude.api.inf.ui.IPluginExtraTabView;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import unnamed.ManagementViewContainer;

/**
 * 起動したバンドルの plugin.xml にある extraTab のビューが (その部品を中身に) 追加のビューにタブで並び、タブを
 * 切り替えるとビューに選択と解除が知らされ、表示メニューに表示・非表示の項目が入ることを確かめる。
 */
class ExtraTabViewManagerTest {

    /** バンドルの中のビュー。選択と解除をシステムプロパティに書き足す。 */
    public static class TabView implements IPluginExtraTabView {
        /**
         * The initializer calls the overridable getTitle, so an OtherView instance gets a label
         * reading second; the test checks this on the second tab's component.
         */
        private final JLabel label = new JLabel(getTitle());

        @Override
        public Component getComponent() {
            return label;
        }

        @Override
        public String getTitle() {
            return "first";
        }

        @Override
        public String getDescription() {
            return "extra";
        }

        @Override
        public void activated() {
            // Each event is + or - followed by the title, so switching from the first view to the
            // second records -first+second.
            log("+" + getTitle());
        }

        @Override
        public void deactivated() {
            log("-" + getTitle());
        }

        private static void log(String event) {
            System.setProperty("extra.tab.events", System.getProperty("extra.tab.events", "") + event);
        }
    }

    /** 二つ目のビュー。 */
    public static class OtherView extends TabView {
        @Override
        public String getTitle() {
            return "second";
        }
    }

    @Test
    void extraTabsOfAStartedBundleFillTheExtraViewAndFollowTheSelection(@TempDir Path home) throws Exception {
        // The manager is started only when no earlier test has started it, and the temporary home
        // applies only during start.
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
        File jar = home.resolve("tabs.jar").toFile();
        writeBundle(jar);
        Bundle bundle = context.installBundle(jar.toURI().toString());
        try {
            bundle.start();
            JMenuBar menuBar = new JMenuBar();
            JMenu view = new JMenu("View");
            view.setName("managementview.menu.view");
            menuBar.add(view);
            ManagementViewContainer container = new ManagementViewContainer(
                    new JSplitPane(JSplitPane.VERTICAL_SPLIT));

            // applyExtraTabs is expected to return true when a started bundle contributes views.
            assertTrue(PluginUIManager.applyExtraTabs(context, menuBar, container));

            // The extra panel's component becomes a single JTabbedPane with one tab per view, in
            // plugin.xml order: one, then two.
            JTabbedPane tabs = (JTabbedPane) container.getExtraPanel().getComponent();
            assertEquals(2, tabs.getTabCount());
            assertEquals("first", tabs.getTitleAt(0));
            // Both views inherit getDescription, so the second tab's tooltip is also extra.
            assertEquals("extra", tabs.getToolTipTextAt(1));
            assertEquals("second", ((JLabel) tabs.getComponentAt(1)).getText());
            // At this point only the first view, which is selected initially, has been activated.
            assertEquals("+first", System.getProperty("extra.tab.events"));
            // Selecting index 1 deactivates first and then activates second.
            tabs.setSelectedIndex(1);
            assertEquals("+first-first+second", System.getProperty("extra.tab.events"));
            assertEquals("managementview.menu.view.show_hide_extra_view", view.getItem(0).getName());
            // The item's text comes from the management view resource bundle, so the test compares
            // it against the same key rather than a fixed string.
            assertEquals(SystemSettings.getManagementViewResource()
                    .getString("managementview.menu.view.show_hide_extra_view.label"), view.getItem(0).getText());
        } finally {
            bundle.uninstall();
        }
    }

    private static void writeBundle(File jar) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "plugin.test.tabs");
        // javax.swing is imported for JLabel, which the copied view classes use.
        main.putValue("Import-Package", "javax.swing,com.fenralia.jude.api.inf.ui");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("plugin.xml"));
            out.write(("<plugin><extension point=\"extraTab\">"
                    + "<view id=\"one\" class=\"" + TabView.class.getName() + "\"/>"
                    + "<view id=\"two\" class=\"" + OtherView.class.getName() + "\"/>"
                    + "</extension></plugin>").getBytes(StandardCharsets.UTF_8));
            // Both view classes are copied into the jar, since each is named in plugin.xml and
            // OtherView extends TabView.
            for (Class c : new Class[] {TabView.class, OtherView.class}) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
