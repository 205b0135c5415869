/*
 * Drives the full application window through Swing actions to check that closing a project, or
 * opening another one over it, shuts down the old project's store, editor tabs, tree entries and
 * title. Each test saves a one-diagram project to a temporary directory, points preferences at
 * that directory, launches the application on the file and runs its checks on the event dispatch
 * thread with invokeAndWait. Actions are fired by command strings through ActionAdapter, some of
 * which carry an argument after a percent sign. Tests are skipped without a display, and a finally
 * block disposes the window and closes any project still current.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; Close (ClosePrjSeq, which runs ClosePrj) in the main window, and the licence re-check.
 */
class ClosePrjSeqCommandTest {

    /**
     * Holds both the saved project file and the preferences file, so neither touches the user's
     * own settings.
     */
    @TempDir
    Path dir;

    @Test
    void fileCloseClosesTheProjectItsEditorsAndTreeAndTellsListeners() throws Exception {
        // The test needs a real window, so it is skipped rather than failed on headless machines.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task on the dispatch thread runs only after the events queued during launch, so
        // the checks see a finished window.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        List events = new ArrayList();
        try {
            SwingUtilities.invokeAndWait(() -> {
                Project project = AppContext.projectManager.getCurrentProject();
                JomtEntityStore store = project.doc;
                // Points SimpleUmlUtil at the loaded store before getSimpleUml is used on its root
                // model.
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                UModel root = store.getRootModel();
                // The root is visible in the tree now; the same call must fail once the project is
                // closed.
                assertTrue(window.getTreeView().selectObject(root));
                // The open-editor command names its diagram by the diagram's hashCode after the
                // percent sign.
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
                assertEquals(1, tabs.getTabCount());
                // The title starts with the saved file's name, orders, while the project is
                // loaded.
                assertTrue(window.getFrame().getTitle().startsWith("orders"));
                // The store starts with no unsaved changes, so the close is checked on an
                // unmodified project.
                assertFalse(store.isModified());
                // Added just before the close, so the recorded events come from closing onward.
                AppContext.projectManager.addPropertyChangeListener(events::add);

                new ActionAdapter("ClosePrjSeq").actionPerformed(null);

                assertNull(AppContext.projectManager.getCurrentProject());
                assertNull(project.doc);
                assertFalse(store.isOpen());
                assertEquals(0, tabs.getTabCount(), "the closed project's editors are closed");
                assertFalse(window.getTreeView().selectObject(root), "the tree no longer shows it");
                assertFalse(window.getFrame().getTitle().startsWith("orders"));
                // Only the last event is checked; it must report isLoadedPrj turning false.
                PropertyChangeEvent closed = (PropertyChangeEvent) events.get(events.size() - 1);
                assertEquals("isLoadedPrj", closed.getPropertyName());
                assertEquals(Boolean.FALSE, closed.getNewValue());

                // the licence re-check from the window refreshes it and still finds no licence
                new ActionAdapter("CheckL").actionPerformed(null);
                assertFalse(LicenseManager.getInstance().isLicensed());
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            // Closes whatever project is still current, for example after an assertion failed
            // before the close, or the second project in the other test.
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void openingAnotherProjectClosesTheFirstWithItsEditors() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                Project first = AppContext.projectManager.getCurrentProject();
                JomtEntityStore store = first.doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
                assertEquals(1, tabs.getTabCount());

                // Opens the same saved file again, which must first close the project already
                // loaded.
                new ActionAdapter("OpenPrj%" + file.getPath()).actionPerformed(null);

                Project second = AppContext.projectManager.getCurrentProject();
                // The reopened project is a new Project object with its own store, while the first
                // has lost its store.
                assertTrue(second != first && second.doc != null);
                assertNull(first.doc);
                assertFalse(store.isOpen());
                assertEquals(0, tabs.getTabCount(), "the first project's editor is closed with it");
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /** クラス図 Orders を一つ持つプロジェクトを保存する。 */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // Registers the root under the project-model key, which the loaded store's getRootModel is
        // then used to find.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        // The diagram is given the class diagram type so it can be opened in a diagram editor.
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();
        // The file name orders is what the window title is later expected to start with.
        File file = dir.resolve("orders.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
