/*
 * Drives the whole application on a saved project to check three project-tree commands. They open
 * every diagram under the selected package, select an editor tab by its index, and open the
 * diagram that holds a presentation given by id. The project is first written to a temporary file
 * with two class diagrams; Jude.launch then opens it on the event thread, and every check runs
 * there too. The finally block disposes the window and closes the current project even when an
 * assertion fails. The test is skipped when the environment is headless.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Editor tabs from the project tree: all diagrams of a package, a tab by number, a presentation's
 * diagram by the presentation's id.
 */
class EditorTabCommandsTest {

    /**
     * Holds the saved project file and the preferences file.
     */
    @TempDir
    Path dir;

    @Test
    void diagramsOfThePackageOpenInNameOrderAndAreReachedByTabNumberAndByPresentation() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTwoDiagrams();
        // Preferences are replaced before launch so that the application uses a file in the
        // temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after launch runs only once the events queued ahead of it have run,
        // so the window has settled before it is inspected.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // SimpleUmlUtil is given the loaded store before getSimpleUml is used further
                // down.
                SimpleUmlUtil.setEntityStore(store);
                UModel root = store.getRootModel();
                // The open-all command below is run with the root package selected in the tree.
                assertTrue(window.getTreeView().selectObject(root));
                new ActionAdapter("OpenAllDiagramEditorFromPrj").actionPerformed(null);

                JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
                // Items comes before Orders although Orders was saved first, so the tabs follow
                // name order, not creation order.
                assertEquals(2, tabs.getTabCount());
                assertEquals("Items", tabs.getTitleAt(0));
                assertEquals("Orders", tabs.getTitleAt(1));
                // opening them all again adds no tab for a diagram already open
                new ActionAdapter("OpenAllDiagramEditorFromPrj").actionPerformed(null);
                assertEquals(2, tabs.getTabCount());

                // The text after % is the command's argument; here 0 selects the first tab.
                new ActionAdapter("SelectEditorTab%0").actionPerformed(null);
                assertEquals("Items", AppContext.applicationContext.getCurrentDiagramView().getDiagram().getNameString());
                assertEquals(0, tabs.getSelectedIndex());

                // Looks Orders up by name among all diagrams under the root. Its only saved
                // presentation is the Order box.
                UDiagramImp orders = null;
                for (Object d : SimpleUmlUtil.getSimpleUml(root).getDiagrams(true)) {
                    if ("Orders".equals(((UDiagramImp) d).getNameString())) {
                        orders = (UDiagramImp) d;
                    }
                }
                UPresentation box = (UPresentation) orders.getPresentations().get(0);
                // Opening by the box's id switches to the Orders tab already open at index 1,
                // instead of adding a third tab.
                new ActionAdapter("OpenModelFromPrj%" + box.getId()).actionPerformed(null);
                assertSame(orders, AppContext.applicationContext.getCurrentDiagramView().getDiagram());
                assertEquals(2, tabs.getTabCount());
                assertEquals(1, tabs.getSelectedIndex());
            });
        } finally {
            // The window is disposed on the event thread, and whatever project is current is then
            // closed, so later tests do not start with the launched one.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /** 二つのクラス図 Orders (クラス Order の箱) と Items を持つプロジェクトを保存する。 */
    private File saveTwoDiagrams() throws Exception {
        // Everything is built in one transaction and saved as a file for launch to open. The root
        // is registered under PROJECT_MODEL before anything is created in it.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        for (String name : new String[] {"Orders", "Items"}) {
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
            simpleDiagram.setNamespace(root, diagram);
            simpleDiagram.setName(name);
            simpleDiagram.setDiagramType("Class Diagram");
            if (name.equals("Orders")) {
                ClassifierPresentation box = new ClassifierPresentation();
                store.add(box);
                simpleDiagram.addPresentation(box, order);
                // Only Orders gets a presentation: an 80 by 40 box for Order at (10, 10), which
                // the test later opens by id.
                box.setLocation(new Pnt2d(10, 10));
                box.setWidth(80);
                box.setHeight(40);
            }
        }
        store.commitTransaction();
        File file = dir.resolve("two.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
