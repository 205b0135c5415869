/*
 * Checks layout of a selection only. layOutAnimalAndDog saves a class diagram with three 80x40
 * boxes: Animal at (100,50) overlapping Dog at (110,60), and Stone far off at (400,300). It
 * launches the application on the file, opens the diagram's editor and adds a generalization from
 * Dog to Animal. It then selects Animal, Dog and the line and runs the action named by the test.
 * It asserts a single store event, that Animal and Dog no longer overlap with Animal wholly above
 * Dog, and that Stone has not moved. Both layout actions share this check; the straight-line test
 * also expects the line to be left without waypoints.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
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
 * 選んだ図要素だけの自動レイアウト: 開いた図エディタで選んだ二つの箱だけが並べ直され、選ばなかった箱は動きません。
 */
class PartialLayoutCommandsTest {

    @TempDir
    Path dir;

    /**
     * Creates a classifier named name in root and shows it as an 80x40 box at (x, y). For example,
     * Animal covers (100,50)-(180,90) and Dog covers (110,60)-(190,100), so the two start out
     * overlapping.
     */
    private static void box(JomtEntityStore store, SimpleDiagram diagram, UModel root, String name, double x, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        diagram.addPresentation(box, new SimpleClassifier(store).createClassifier(root, name));
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(80);
        box.setHeight(40);
    }

    /**
     * Returns the first box whose model's name equals name, or null if there is none. The names
     * are distinct in this diagram, so each lookup picks a single box.
     */
    private static ClassifierPresentation find(UDiagram diagram, String name) {
        for (Object p : diagram.getPresentations()) {
            if (p instanceof ClassifierPresentation
                    && name.equals(((ClassifierPresentation) p).getModel().getNameString())) {
                return (ClassifierPresentation) p;
            }
        }
        return null;
    }

    @Test
    void onlyTheSelectedBoxesAreLaidOut() throws Exception {
        layOutAnimalAndDog("PartialLayoutDiagram");
    }

    @Test
    void thePartialLayoutCommandLaysOutTheSelectionWithAStraightLine() throws Exception {
        GeneralizationPresentation line = layOutAnimalAndDog("PartialLayout");
        // After the layout, the generalization must be a plain straight line with no bend points.
        assertEquals(0, line.getPoints().length, "no waypoints left");
    }

    /**
     * Opens Animal (overlapping Dog, its subclass) and Stone in an editor, selects Animal, Dog and
     * their line, runs the action and checks that only Animal and Dog moved, Animal above Dog.
     */
    private GeneralizationPresentation layOutAnimalAndDog(String action) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The diagram is built in a separate store only to be saved. The boxes the assertions use
        // are found again by name in the store the application loads from the file.
        JomtEntityStore saved = new JomtEntityStore();
        saved.beginTransaction();
        UModel root = new SimpleModel(saved).createRootModel();
        saved.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp savedDiagram = new UDiagramImp();
        saved.add(savedDiagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(saved, savedDiagram);
        simpleDiagram.setNamespace(root, savedDiagram);
        simpleDiagram.setName("Animals");
        simpleDiagram.setDiagramType("Class Diagram");
        box(saved, simpleDiagram, root, "Animal", 100, 50);
        box(saved, simpleDiagram, root, "Dog", 110, 60);
        box(saved, simpleDiagram, root, "Stone", 400, 300);
        saved.commitTransaction();
        File file = dir.resolve("animals.asta").toFile();
        saved.save(file.getPath());
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task flushes the events that the launch posted before the test goes on.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        GeneralizationPresentation[] lines = new GeneralizationPresentation[1];
        // Batch mode is on only while the action runs and is switched off in finally, even on
        // failure.
        AppContext.setBatchMode(true);
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                assertTrue(window.getTreeView().selectObject(diagram));
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                ClassifierPresentation animal = find(diagram, "Animal");
                ClassifierPresentation dog = find(diagram, "Dog");
                ClassifierPresentation stone = find(diagram, "Stone");
                GeneralizationPresentation line = new GeneralizationPresentation();
                lines[0] = line;
                CreateGeneralizationCommand generalize =
                    (CreateGeneralizationCommand) CommandFactory.createCommand("CreateGeneralization");
                generalize.setGeneralizationPresentation(line);
                // Animal is the superclass and Dog the subclass; the layout is expected to place
                // the superclass above.
                generalize.setSuperLabel(animal);
                generalize.setSubLabel(dog);
                generalize.setDiagram(diagram);
                CommandExecutor.getInstance().execute(generalize);
                // selectPresentation replaces the selection and addSelection extends it, leaving
                // exactly Animal, Dog and the line selected.
                editor.selectPresentation(animal);
                editor.addSelection(dog);
                editor.addSelection(line);
                int[] commits = new int[1];
                // The listener is attached only after the generalization has been created, so that
                // change is not counted. Every store event the action causes after this point
                // increments the counter, and exactly one is expected.
                store.addEntityStoreListener(e -> commits[0]++);

                new ActionAdapter(action).actionPerformed(null);

                assertEquals(1, commits[0], "one transaction");
                Rectangle2d a = animal.getBoundsRect();
                Rectangle2d d = dog.getBoundsRect();
                assertFalse(a.intersects(d), a + " " + d);
                // Animal must lie wholly above Dog: Animal's bottom edge has to be less than Dog's
                // top edge.
                assertTrue(a.getMaxY() < d.getY(), "Animal above Dog: " + a + " " + d);
                assertEquals(new Pnt2d(400, 300), stone.getLocation(), "the unselected box stays");
            });
        } finally {
            AppContext.setBatchMode(false);
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
        return lines[0];
    }
}
