/*
 * Launches the whole application with three generated plugin bundles in a temporary home folder
 * and checks what reaches the UI. The test writes the jars and a preferences file, launches on the
 * event thread, and then polls the Swing tree through waitFor until the plugin menu, the plugin
 * list dialog and the opened project appear. The nested classes are copied into each jar and
 * report through system properties, which the test reads back. Order matters: the settings folder
 * is filled before launch, and the project is open before the rename and the property view checks.
 */
package com.fenralia.astah.extension.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import com.fenralia.jude.api.inf.project.ProjectAccessorFactory;
import com.fenralia.jude.api.inf.project.ProjectEvent;
import com.fenralia.jude.api.inf.project.ProjectEventListener;
import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;
import com.fenralia.jude.api.inf.ui.IPluginExtraTabView;
import com.fenralia.jude.api.inf.ui.IPluginModelTab;
import com.fenralia.jude.api.inf.ui.IWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 設定フォルダの plugins に置いたバンドルを、プログラムの起動 (Jude.launch) のとおりに動かす。起動した
 * バンドルのメニュー、追加のタブ、プロパティビューのタブがメインウィンドウに入り、プロジェクトを開いて
 * 変えるとリスナーが聞く。版の合わないもの、利用者が止めたものは起動されない。
 */
class PluginHostTest {

    /** アクティベータ。起動を記録し、プロジェクトのリスナーを API で加える。 */
    public static class Activator implements BundleActivator, ProjectEventListener {
        /**
         * Appends the bundle's symbolic name, so the started property lists each bundle the host
         * actually started.
         */
        @Override
        public void start(BundleContext context) throws Exception {
            log("plugin.host.started", context.getBundle().getSymbolicName() + ";");
            // Registered at start, before any project is opened, so opened is the first event this
            // listener can hear.
            ProjectAccessorFactory.getProjectAccessor().addProjectEventListener(this);
        }

        @Override
        public void stop(BundleContext context) {
        }

        public void projectOpened(ProjectEvent e) {
            log("plugin.host.heard", "opened;");
        }

        public void projectChanged(ProjectEvent e) {
            log("plugin.host.heard", "changed;");
        }

        public void projectClosed(ProjectEvent e) {
            log("plugin.host.heard", "closed;");
        }

        /**
         * System properties are shared across the whole JVM, so entries appended from any class
         * loader land in one string the test reads back; the empty default makes the first append
         * start clean.
         */
        static void log(String key, String event) {
            System.setProperty(key, System.getProperty(key, "") + event);
        }
    }

    /** メニューのアクション。 */
    public static class Hello implements IPluginActionDelegate {
        @Override
        public Object run(IWindow window) {
            // Logged under its own key so the menu click is told apart from start and project
            // events.
            Activator.log("plugin.host.ran", "hello;");
            return null;
        }
    }

    /** 追加のビュー。 */
    public static class Extra implements IPluginExtraTabView {
        public Component getComponent() {
            return new JLabel("extra");
        }

        public String getTitle() {
            return "extra";
        }

        public String getDescription() {
            return "extra view";
        }

        public void activated() {
        }

        public void deactivated() {
        }
    }

    /** プロパティビューのタブ。 */
    public static class Tab extends JPanel implements IPluginModelTab {
        public List getModelParameters() {
            return Collections.EMPTY_LIST;
        }

        public String getTabName() {
            return "model tab";
        }

        public void initPanel() {
        }

        public void update() {
        }

        public void setModel(Object model) {
        }
    }

    @Test
    void aBundleInTheSettingsFolderJoinsTheMainWindowAndHearsTheProject(@TempDir Path home) throws Exception {
        // The test opens real windows, so it is skipped where there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Set first, so the settings folder resolved below lies in the temp directory for this
        // run.
        System.setProperty("user.home", home.toString());
        File settings = new File(SystemSettings.getUserSettingsDirectory());
        File plugins = new File(settings, PluginManager.PLUGIN_DIRECTORY);
        plugins.mkdirs();
        // Three bundles: on should start, future declares a version far above the host's, and off
        // is named in the disabled list below, so neither of the last two should start.
        writeBundle(new File(plugins, "on.jar"), "plugin.host.on", "1.0");
        writeBundle(new File(plugins, "future.jar"), "plugin.host.future", "99.0");
        writeBundle(new File(plugins, "off.jar"), "plugin.host.off", "1.0");
        // A single disabled-plugins entry, written before launch so the host reads it at start.
        Files.writeString(new File(settings, PreferenceStore.FILE_NAME).toPath(),
                PluginsConfiguration.DISABLED_PLUGINS_KEY + "=plugin.host.off\n");
        // The project is saved to disk first so it can be opened through the normal open command
        // later.
        File project = makeProject(home.resolve("p.asta").toFile());

        Jude jude = new Jude();
        // launch builds Swing components, so it runs on the event thread, and the test waits until
        // it returns.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[0]));
        ManagementView window = jude.getManagementView();
        JMenuBar bar = ((JFrame) window.getFrame()).getJMenuBar();
        // The plugin menu may appear after launch returns, so it is polled by component name until
        // present.
        JMenu menu = waitFor(() -> {
            for (int i = 0; i < bar.getMenuCount(); i++) {
                if ("managementview.menu.plugin".equals(bar.getMenu(i).getName())) {
                    return bar.getMenu(i);
                }
            }
            return null;
        });
        // Only on reached its activator; future and off were never started.
        assertEquals("plugin.host.on;", System.getProperty("plugin.host.started"));
        SwingUtilities.invokeAndWait(() -> {
            // The item's name is the plugin menu's name followed by the action id "hello" from
            // plugin.xml.
            assertEquals("managementview.menu.plugin.hello", menu.getItem(0).getName());
            menu.getItem(0).doClick();
            // The extraTab extension becomes the first tab of the extra panel, titled by
            // Extra.getTitle.
            JTabbedPane extra = (JTabbedPane) window.getManagementViewContainer().getExtraPanel().getComponent();
            assertEquals("extra", extra.getTitleAt(0));
        });
        // Read after invokeAndWait returns, so the click and whatever it ran on the event thread
        // have finished.
        assertEquals("hello;", System.getProperty("plugin.host.ran"));

        // Tool > Plugin List... opens the list of the three bundles.
        SwingUtilities.invokeLater(() -> {
            // Clicks the last item of the fourth menu.
            JMenu tool = bar.getMenu(3);
            ((JMenuItem) tool.getMenuComponent(tool.getMenuComponentCount() - 1)).doClick();
        });
        // The first showing JDialog is taken as the plugin list.
        JDialog list = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            TableModel rows = table(list).getModel();
            String names = "";
            for (int row = 0; row < rows.getRowCount(); row++) {
                // Column 3 is read as the bundle name, and the names are joined for the failure
                // messages.
                names += rows.getValueAt(row, 3) + ";";
            }
            // All three bundles are listed, including the disabled one, even though only one
            // started.
            assertEquals(3, rows.getRowCount(), names);
            assertTrue(names.contains("plugin.host.off;"), names);
            list.dispose();
        });

        OpenPrjCommand open = new OpenPrjCommand();
        open.setFile(project);
        // The open command is posted as an event, so the project appears later and is polled for
        // below.
        jude.postEvent(new CommandEvent(this, 0, "OpenPrj", open, 0, 2));
        // Ready once a project is current and its root model carries the name makeProject saved;
        // the empty string only serves as a non-null signal for waitFor.
        waitFor(() -> AppContext.projectManager.getCurrentProject() != null
                && "Shop".equals(AppContext.projectManager.getCurrentProject().doc.getRootModel().getNameString())
                ? "" : null);
        SwingUtilities.invokeAndWait(() -> {
            UModel root = AppContext.projectManager.getCurrentProject().doc.getRootModel();
            ModifyNameCommand rename = new ModifyNameCommand();
            rename.setModelElement(root);
            rename.setNewName("Store");
            rename.setSource("FromTree");
            // The rename goes through the command executor, and the listener must log it as
            // changed after opened.
            CommandExecutor.getInstance().execute(rename);
            // Showing the root model builds the property view's tabs, the plugin ones included.
            window.getPropertyView().showElement(root, null);
            JTabbedPane tabs = window.getPropertyView().getTabbedPane();
            // Plugin model tabs are grouped under a last tab titled "Plug-in" that holds its own
            // tabbed pane.
            assertEquals("Plug-in", tabs.getTitleAt(tabs.getTabCount() - 1));
            assertEquals("model tab", ((JTabbedPane) tabs.getComponentAt(tabs.getTabCount() - 1)).getTitleAt(0));
        });
        // startsWith allows events after these two; opened must come first, then changed.
        assertTrue(System.getProperty("plugin.host.heard", "").startsWith("opened;changed;"),
                System.getProperty("plugin.host.heard"));
        // Disposal touches Swing, so it also runs on the event thread.
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    /**
     * Runs probe on the event thread up to 300 times, 100 ms apart, so for about 30 seconds,
     * returning the first non-null result; if none comes it fails with "timed out".
     */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            Object[] found = new Object[1];
            // The probe runs on the event thread so Swing components are read only from the thread
            // that owns them.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    found[0] = probe.call();
                } catch (Exception e) {
                    // A checked exception can't leave the Runnable, so it is wrapped;
                    // invokeAndWait then rethrows it as an InvocationTargetException and the test
                    // fails.
                    throw new IllegalStateException(e);
                }
            });
            // A null result means not ready yet, so probes must return a non-null value to signal
            // success.
            if (found[0] != null) {
                return (T) found[0];
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search of the component tree, returning the first JTable found, or null if there
     * is none.
     */
    private static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            JTable found = child instanceof JTable ? (JTable) child
                    : child instanceof Container ? table((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds a project whose root model is named "Shop" in its own store, separate from the
     * running application, and saves it to file.
     */
    private static File makeProject(File file) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        root.setNameString("Shop");
        store.commitTransaction();
        // Saved after the commit, so the file holds the named root.
        store.save(file.getPath());
        return file;
    }

    /**
     * Writes a bundle jar: a manifest with the given symbolic name and version, a plugin.xml, and
     * the four nested classes.
     */
    private static void writeBundle(File jar, String symbolicName, String version) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", symbolicName);
        // The only difference between on.jar and future.jar, and what keeps the 99.0 bundle from
        // starting.
        main.putValue("Astah-Version", version);
        main.putValue("Astah-Edition", "professional");
        // Every bundle uses the same activator class, so the symbolic name is what tells them
        // apart in the started log.
        main.putValue("Bundle-Activator", Activator.class.getName());
        // The bundle's classes get these packages from the host through the import.
        main.putValue("Import-Package", "org.osgi.framework,javax.swing,com.fenralia.jude.api.inf.ui,"
                + "com.fenralia.jude.api.inf.project");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            // plugin.xml declares one menu action, one extra tab and one model tab, each naming a
            // nested class.
            out.putNextEntry(new JarEntry("plugin.xml"));
            out.write(("<plugin><extension point=\"actionSets\"><actionSet><action id=\"hello\" label=\"&amp;Hello\""
                    + " class=\"" + Hello.class.getName() + "\" menubarPath=\"\"/></actionSet></extension>"
                    + "<extension point=\"extraTab\"><view id=\"x\" class=\"" + Extra.class.getName() + "\"/></extension>"
                    + "<extension point=\"modelTab\"><view id=\"m\" class=\"" + Tab.class.getName() + "\"/></extension>"
                    + "</plugin>").getBytes(StandardCharsets.UTF_8));
            // Each class's bytes are copied from the test class path into the jar at the path of
            // its binary name, where the bundle's class loader looks for it.
            for (Class c : new Class[] {Activator.class, Hello.class, Extra.class, Tab.class}) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                // The same class loader that loaded the test supplies the class file bytes.
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
