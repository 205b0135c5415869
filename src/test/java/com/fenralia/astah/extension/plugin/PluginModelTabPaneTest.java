/*
 * Installs a bundle whose plugin.xml declares one modelTab view, shows a connector end in a
 * PropertyView, and checks that the view's last tab is a PluginModelTabPane holding the plugin's
 * tab. It also checks that the tab was handed the connector that owns the end. The nested ModelTab
 * records each call by appending to a system property, so one string shows both which model
 * arrived and the order of the calls. The PluginManager singleton is started only if no earlier
 * test started it, and the bundle is uninstalled at the end.
 */
package com.fenralia.astah.extension.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorImp;

import JP.co.obnevio.caddies.jomt.jview.PropertyView;

import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.ui.IPluginModelTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * 起動したバンドルの plugin.xml にある modelTab のタブがプロパティのタブの組に並び、
 * コネクタ端を設定するとプラグインにはそのコネクタがアダプタで渡ることを確かめる。
 */
class PluginModelTabPaneTest {

    /** バンドルの中のタブ。呼ばれた順をシステムプロパティに書き足す。 */
    public static class ModelTab extends JPanel implements IPluginModelTab {
        @Override
        public List getModelParameters() {
            return Collections.EMPTY_LIST;
        }

        @Override
        public String getTabName() {
            return "plugin tab";
        }

        @Override
        public void initPanel() {
            log("init;");
        }

        @Override
        public void update() {
            log("update;");
        }

        @Override
        public void setModel(Object model) {
            // The cast requires the model handed in to be an INamedElement; the logged name shows
            // which element the pane passed along.
            log("model=" + ((INamedElement) model).getName() + ";");
        }

        private static void log(String event) {
            // Appending to the existing value keeps the calls in order, for example model=wire;
            // then init; then update;.
            System.setProperty("model.tab.events", System.getProperty("model.tab.events", "") + event);
        }
    }

    @Test
    void modelTabOfAStartedBundleGetsTheConnectorOfAConnectorEnd(@TempDir Path home) throws Exception {
        // The manager is a JVM-wide singleton, so it is started only once. When it is started
        // here, the temporary home is in effect only during start.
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
        File jar = home.resolve("modeltab.jar").toFile();
        writeBundle(jar);
        // The bundle is installed from a file URI straight into the running context, outside the
        // plugins folder.
        Bundle bundle = context.installBundle(jar.toURI().toString());
        try {
            bundle.start();
            UConnectorImp connector = new UConnectorImp();
            connector.setNameString("wire");
            UConnectorEndImp end = new UConnectorEndImp();
            end.setNameString("end");
            // The end belongs to the connector named wire, but the element shown is the end
            // itself.
            connector.addConnection(end);
            PropertyView view = new PropertyView();
            view.showElement(end, null);
            JTabbedPane tabs = view.getTabbedPane();
            // The plugin pane is expected to be the last tab of the property view.
            PluginModelTabPane pane = (PluginModelTabPane) tabs.getComponentAt(tabs.getTabCount() - 1);
            assertEquals(1, pane.getTabCount());
            assertEquals("plugin tab", pane.getTitleAt(0));
            // Worked result: setModel received the connector wire rather than the end, and it ran
            // before initPanel and update.
            assertEquals("model=wire;init;update;", System.getProperty("model.tab.events"));
        } finally {
            // Uninstalling in finally keeps this bundle's tab out of later tests even when an
            // assertion fails.
            bundle.uninstall();
        }
    }

    private static void writeBundle(File jar) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "plugin.test.modeltab");
        // javax.swing is imported because ModelTab extends JPanel, and the model package supplies
        // INamedElement.
        main.putValue("Import-Package",
                "javax.swing,com.fenralia.jude.api.inf.ui,com.fenralia.jude.api.inf.model");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("plugin.xml"));
            out.write(("<plugin><extension point=\"modelTab\">"
                    + "<view id=\"tab\" class=\"" + ModelTab.class.getName() + "\"/>"
                    + "</extension></plugin>").getBytes(StandardCharsets.UTF_8));
            String name = ModelTab.class.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            try (InputStream in = ModelTab.class.getClassLoader().getResourceAsStream(name)) {
                in.transferTo(out);
            }
        }
    }
}
