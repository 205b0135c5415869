/*
 * Launches the whole application on a saved one-diagram project and checks, on the event thread,
 * that the pane on the left of the main split can be collapsed and restored. It tries this first
 * through the View menu item, found by its action command, and then through a double click on the
 * first editor tab. The model is saved to a temporary file, preferences point at a temporary file,
 * and the file path is passed to launch. The window is disposed and the current project closed
 * even when an assertion fails. The test is skipped when no display is available.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View > Show/Hide Project View and a double click on an editor tab on the main window's left pane.
 */
class ProjectViewCommandsTest {

    /**
     * JUnit gives each test a fresh directory; it holds both the saved project file and the
     * preferences file the test reads back.
     */
    @TempDir
    Path dir;

    @Test
    void theMenuItemAndAnEditorTabDoubleClickHideTheProjectViewAndRestoreItsWidth() throws Exception {
        // A real frame is needed, so a headless JVM skips the test instead of failing it.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore store = new JomtEntityStore();
        // The model is built in one transaction: a root registered as the project model and one
        // class diagram named "Orders" inside it, committed before the store is saved.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();
        File file = dir.resolve("one.asta").toFile();
        store.save(file.getPath());
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The empty invokeAndWait that follows returns only after events already queued by launch
        // have run, so the view is read once launching has settled.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A fixed frame size plus validate gives the left pane a real width; it must
                // exceed 100 pixels so that a collapse to under 1 is a clear change.
                window.getFrame().setSize(900, 600);
                window.getFrame().validate();
                JSplitPane split = (JSplitPane) window.getProjectSplit().getComponent();
                Component pane = split.getLeftComponent();
                int width = pane.getWidth();
                assertTrue(width > 100);
                // This divider location is expected in the preferences after hiding, and again on
                // the split after restoring.
                int location = split.getDividerLocation();

                JMenuItem item = find(((javax.swing.JFrame) window.getFrame()).getJMenuBar(), "ShowHideProjectView%projectView");
                item.doClick(0);
                split.validate();
                assertTrue(pane.getWidth() < 1);
                // Hiding writes the old divider location under this preference key, so the width
                // can be restored later.
                assertEquals(location, AppContext.preferences.getInt("jude.projectView.jSplitPane.dividerLocation"));
                item.doClick(0);
                split.validate();
                assertEquals(location, split.getDividerLocation());
                assertEquals(width, pane.getWidth());

                // The project opened by launch has its own store, not the one built above, so the
                // UML helper is pointed at it before its first diagram is looked up and selected
                // in the tree.
                JomtEntityStore opened = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(opened);
                assertTrue(window.getTreeView().selectObject(
                    SimpleUmlUtil.getSimpleUml(opened.getRootModel()).getDiagrams(true).get(0)));
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
                window.getFrame().validate();
                // The click lands 5 pixels inside the first tab's bounds; a click count of 2 with
                // button 1 makes it a double click.
                Rectangle tab = tabs.getBoundsAt(0);
                tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    tab.x + 5, tab.y + 5, 2, false, MouseEvent.BUTTON1));
                split.validate();
                // The first double click collapses the pane and the identical second one brings
                // back its earlier width.
                assertTrue(pane.getWidth() < 1);
                tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    tab.x + 5, tab.y + 5, 2, false, MouseEvent.BUTTON1));
                split.validate();
                assertEquals(width, pane.getWidth());
            });
        } finally {
            // Runs even after a failed assertion, because invokeAndWait rethrows what the block
            // threw.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * Scans only the direct items of each top-level menu, not nested submenus; getItem gives null
     * for separators, which are skipped. When no item carries the command, it fails with an
     * AssertionError naming it.
     */
    private static JMenuItem find(JMenuBar bar, String command) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && command.equals(item.getActionCommand())) {
                    return item;
                }
            }
        }
        throw new AssertionError(command);
    }
}
