/*
 * Checks the main window and the parts wired to it: menus and tool bars built from the management
 * view's bar resource, launching with a project path, the tree commands, an editor that tracks its
 * project's store, the view manager hiding floating windows, switching the current project, and a
 * failed open. Tests that need a real window are skipped when the environment is headless or when
 * the Swing peer class named in the product properties cannot be loaded. Those that launch with a
 * project then post an empty task and wait, so the open command that launch posted has finished.
 * AppContext holds the project manager, view manager and preferences as static state, so the
 * finally blocks dispose the view and close any open project.
 */
package JP.co.obnevio.caddies.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;
import unnamed.DropDownButton;

/**
 * メインウィンドウ: バーリソースから作るメニューとツールバー、起動とプロジェクトファイルを開くこと。
 */
class JudeWindowTest {

    @TempDir
    Path dir;

    @Test
    void barResourceGivesFileExitAndColorButtonsHoldingTheirApplyDefaultItems() {
        // The factory needs only the bar resource and no frame, so this test also runs headless.
        BarFactory factory = new BarFactory(ManagementView.getBarResource());
        JMenuBar menuBar = factory.createMenuBar();
        JMenu file = menuBar.getMenu(0);
        assertEquals("managementview.menu.file", file.getName());
        // Exit is the last item in File, and its ActionAdapter carries the command name Quit.
        JMenuItem exit = file.getItem(file.getItemCount() - 1);
        assertEquals("managementview.menu.file.exit", exit.getName());
        assertEquals("Quit", ((ActionAdapter) exit.getAction()).getCommand());

        // The peer finds the colour drop-downs by name in nested tool bars and ticks their items.
        JToolBar toolBar = factory.createToolBar("managementview.menu.edit_toolbar");
        // The second component of the edit tool bar is a nested tool bar, and its first component
        // is the colour drop-down.
        JToolBar colors = (JToolBar) toolBar.getComponent(1);
        DropDownButton color = (DropDownButton) colors.getComponent(0);
        assertEquals("managementview.tool_button.drop_down_set_color", color.getName());
        assertInstanceOf(JCheckBoxMenuItem.class,
            color.findItem("managementview.menu.edit.apply_default_body_color"));
    }

    @Test
    void mainWindowOpensTheProjectGivenOnTheCommandLine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The frame is built by the Swing peer named in the product properties; it is in the build
        // once the classes it uses compile.
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        File project = makeProject("orders.asta", "Customer");
        // Preferences go to a file in the temporary directory, so the test neither reads nor
        // writes the user's own.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        String home = System.getProperty("user.home");
        // user.home points at the temporary directory during the launch and is restored in
        // finally.
        System.setProperty("user.home", dir.toString());
        Jude jude = new Jude();
        // launch runs on the event thread because it builds Swing components.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {project.getPath()}));
        // The open command was posted to the event queue; wait until it has run.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView view = jude.getManagementView();
        try {
            JFrame frame = (JFrame) view.getFrame();
            assertTrue(frame.isShowing());
            assertNotNull(frame.getJMenuBar());
            // The project opens with its tree filled but no diagram editor open.
            assertEquals(0, view.getOrderedEditors().size());
            // The title starts with orders, the base name of the opened file.
            assertTrue(frame.getTitle().startsWith("orders"));
            TreeModel model = view.getTreeView().getPanel().getTree().getModel();
            // The tree root has one child, whose PresentationHolder leads to the Customer package.
            assertEquals(1, model.getChildCount(model.getRoot()));
            Object child = ((DefaultMutableTreeNode) model.getChild(model.getRoot(), 0)).getUserObject();
            assertEquals("Customer", ((UModelElement) ((PresentationHolder) child).getElement()).getNameString());
        } finally {
            System.setProperty("user.home", home);
            // The view is disposed on the event thread, and the project is then closed so the
            // static project manager does not carry it into later tests.
            SwingUtilities.invokeAndWait(view::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void treeCommandsCollapseAndExpandTheSelectedPackage() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        File project = makeProject("orders.asta", "Customer");
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {project.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView view = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // Finds the Customer package by name among the root model's owned elements.
                UPackage customer = (UPackage) store.getRootModel().getOwnedElements(new UName("Customer")).get(0);
                store.beginTransaction();
                new SimplePackage(store).createPackage(customer, "Accounts");
                store.commitTransaction();
                // The new package reaches the tree through the store; its owner's node is selected.
                JTree tree = view.getTreeView().getPanel().getTree();
                assertTrue(view.getTreeView().selectObject(customer));
                TreePath path = tree.getSelectionPath();
                // After the commit, the selected Customer node has one child, the new Accounts
                // package, without any explicit tree refresh.
                assertEquals(1, tree.getModel().getChildCount(path.getLastPathComponent()));

                // The commands are created by name from the factory and act on the tree's current
                // selection.
                CommandFactory.createCommand("ExpandSelectedTreeNode").execute();
                assertTrue(tree.isExpanded(path));
                CommandFactory.createCommand("CollapseSelectedTreeNode").execute();
                assertFalse(tree.isExpanded(path));
            });
        } finally {
            SwingUtilities.invokeAndWait(view::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void anEditorOpenedInTheWindowFollowsTheProjectsStoreAndClosesThroughItsCommand() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        File project = makeProject("orders.asta", "Customer");
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {project.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView view = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                store.beginTransaction();
                // Builds a diagram named Orders under the root, with a box showing Customer,
                // inside one transaction.
                UDiagramImp diagram = new UDiagramImp();
                store.add(diagram);
                SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
                simpleDiagram.setNamespace(store.getRootModel(), diagram);
                simpleDiagram.setName("Orders");
                UPackage customer = (UPackage) store.getRootModel().getOwnedElements(new UName("Customer")).get(0);
                PackagePresentation box = new PackagePresentation();
                store.add(box);
                simpleDiagram.addPresentation(box, customer);
                store.commitTransaction();
                DiagramView editor = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
                // Adding the editor to the application context makes it the current diagram
                // editor, as the next assertion checks.
                AppContext.applicationContext.addEditor(editor);
                assertSame(editor, AppContext.viewManager.getCurrentDiagramEditor());

                // Selecting the package's box on the diagram selects the package in the tree.
                editor.selectPresentation(box);
                TreePath selected = view.getTreeView().getPanel().getTree().getSelectionPath();
                Object holder = ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject();
                assertSame(customer, ((PresentationHolder) holder).getElement());

                // A rename in the project's store reaches the open editor's tab.
                store.beginTransaction();
                simpleDiagram.setName("Sales");
                store.commitTransaction();
                // The editor container's component is a JTabbedPane, and tab 0 belongs to the only
                // open editor.
                JTabbedPane tabs = (JTabbedPane) view.getEditorContainer().getComponent();
                assertEquals("Sales", tabs.getTitleAt(0));

                // CloseEditor closes the current editor, leaving no editors and no tabs.
                CommandFactory.createCommand("CloseEditor").execute();
                assertTrue(AppContext.viewManager.getEditors().isEmpty());
                assertEquals(0, tabs.getTabCount());
            });
        } finally {
            SwingUtilities.invokeAndWait(view::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void theWindowsPropertyViewJoinsTheViewManagerWhichHidesAndShowsTheFloatingWindows() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // With no arguments, the window starts without a project, so there is no open command to
        // wait for.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[0]));
        ManagementView view = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The window's property view is registered as the view manager's current
                // management view.
                assertSame(view.getPropertyView(), AppContext.viewManager.getCurrentManagementView());
                // A non-modal dialog owned by the frame counts as a floating window: hidePopups
                // hides it and showPopups shows it again.
                JDialog palette = new JDialog(view.getFrame(), "Palette", false);
                palette.setVisible(true);
                AppContext.viewManager.hidePopups();
                assertFalse(palette.isVisible());
                AppContext.viewManager.showPopups();
                assertTrue(palette.isVisible());
                palette.dispose();
            });
        } finally {
            SwingUtilities.invokeAndWait(view::dispose);
        }
    }

    @Test
    void switchingToAnotherOpenProjectMovesTheListeningToItsStore() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        File project = makeProject("orders.asta", "Customer");
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {project.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView view = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A second store built only in memory, with its own root and a diagram named
                // Stock.
                JomtEntityStore store = new JomtEntityStore();
                store.beginTransaction();
                UModel root = new SimpleModel(store).createRootModel();
                store.addModel(JomtEntityStore.PROJECT_MODEL, root);
                UDiagramImp diagram = new UDiagramImp();
                store.add(diagram);
                SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
                simpleDiagram.setNamespace(root, diagram);
                simpleDiagram.setName("Stock");
                store.commitTransaction();
                // Making this project current must move the window's store listening from the
                // first project to this one, or the rename below would not reach the tab.
                AppContext.projectManager.setCurrentProject(new Project(store));
                DiagramView editor = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
                AppContext.applicationContext.addEditor(editor);

                // A rename in the new project's store reaches the open editor's tab.
                store.beginTransaction();
                simpleDiagram.setName("Goods");
                store.commitTransaction();
                JTabbedPane tabs = (JTabbedPane) view.getEditorContainer().getComponent();
                assertEquals("Goods", tabs.getTitleAt(0));
            });
        } finally {
            SwingUtilities.invokeAndWait(view::dispose);
            // Two projects are open here, so closing repeats until no project is current.
            while (AppContext.projectManager.getCurrentProject() != null) {
                AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
            }
        }
    }

    @Test
    void aFileThatCannotBeReadLeavesTheOpenProjectInPlace() throws Exception {
        // Batch mode lets OpenPrjCommand run without a window; finally switches it off again for
        // other tests.
        AppContext.setBatchMode(true);
        try {
            File project = makeProject("orders.asta", "Customer");
            OpenPrjCommand open = new OpenPrjCommand();
            open.setFile(project);
            open.execute();
            Project opened = AppContext.projectManager.getCurrentProject();
            assertEquals(BaseCommand.SUCCEEDED, open.getStatus());
            // The opened store records the file's absolute path.
            assertEquals(project.getAbsolutePath(), opened.doc.getFilePath());

            File broken = dir.resolve("broken.asta").toFile();
            // Four arbitrary bytes are not a readable project file, so the open fails.
            Files.write(broken.toPath(), new byte[] {1, 2, 3, 4});
            OpenPrjCommand failing = new OpenPrjCommand();
            // This time the file is passed as a string argument rather than as a File.
            failing.setArgument(broken.getPath());
            failing.execute();
            assertEquals(BaseCommand.FAILED, failing.getStatus());
            // The failed open leaves the earlier project current instead of replacing or closing
            // it.
            assertSame(opened, AppContext.projectManager.getCurrentProject());
            AppContext.projectManager.closeProject(opened);
        } finally {
            AppContext.setBatchMode(false);
        }
    }

    private static boolean isBuilt(String className) {
        // A class that cannot be loaded means the peer is not in this build, and the window tests
        // are skipped.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** プログラムのエディタで、指定した名前のパッケージを持つプロジェクトファイルを作る。 */
    private File makeProject(String fileName, String packageName) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        new SimplePackage(store).createPackage(root, packageName);
        store.commitTransaction();
        File file = dir.resolve(fileName).toFile();
        // The saved file is what launch and OpenPrjCommand read later.
        store.save(file.getPath());
        return file;
    }
}
