/*
 * Runs the whole application on a saved project and checks that deleting a selected class from the
 * model also removes it from the diagram editor's selection. The project is built in its own
 * store, saved to a temporary file and opened through the application's launch. On the event
 * thread, the diagram is then selected in the tree and opened with the editor action, its box is
 * selected, and the delete action is run. The finally block disposes the main window and closes
 * whatever project is still current.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diagram editor's selection after the selected box's model is deleted.
 */
class DiagramViewSelectionTest {

    @TempDir
    Path dir;

    @Test
    void deleteFromModelDropsTheRemovedBoxFromTheEditorSelection() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore saved = new JomtEntityStore();
        // The root model, diagram, class and box are all created in this one transaction, which is
        // committed before the save.
        saved.beginTransaction();
        UModel savedRoot = new SimpleModel(saved).createRootModel();
        // The root is registered as the project model, and the reopened store's root model is what
        // the test searches for the diagram.
        saved.addModel(JomtEntityStore.PROJECT_MODEL, savedRoot);
        UDiagramImp savedDiagram = new UDiagramImp();
        saved.add(savedDiagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(saved, savedDiagram);
        simpleDiagram.setNamespace(savedRoot, savedDiagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        saved.add(box);
        simpleDiagram.addPresentation(box, new SimpleClassifier(saved).createClassifier(savedRoot, "Order"));
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
        saved.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        saved.save(file.getPath());
        // Preferences are kept in the test's temporary directory for this run.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after the launch runs only after the event-thread work queued
        // before it, so the main window exists when it is read next.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        // Batch mode is on only while the actions run, and it is switched off again in the finally
        // block.
        AppContext.setBatchMode(true);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The project opened from the file has its own store, not the one used to write
                // it, so the model and the diagram are looked up there.
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                assertTrue(window.getTreeView().selectObject(diagram));
                // The open-editor action works from the tree selection made just before, and the
                // editor it opens is then read back as the current diagram view.
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                IUPresentation order = (IUPresentation) diagram.getPresentations().get(0);
                editor.selectPresentation(order);

                new ActionAdapter("DeleteFromModel").actionPerformed(null);
                // The class model is gone from the store, and the editor's selection is an empty
                // array rather than still holding the deleted box.
                assertFalse(store.contains(order.getModel()));
                assertArrayEquals(new Object[0], editor.getSelection());
            });
        } finally {
            AppContext.setBatchMode(false);
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            // Guarded by a null check, as there may be no current project left by now.
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }
}
