/*
 * Checks the generalization command run by name through the command executor: a generalization
 * that would close a loop is refused, and two generalizations from one parent can live in the same
 * namespace because they are made without names. setUp installs a fresh project on the shared
 * project manager and, in one transaction, builds a root model, a diagram in it and three
 * classifier boxes stacked 150 apart vertically; tearDown restores the manager, project and batch
 * mode. The generalize helper runs one command per call, and each test asserts on what is on the
 * diagram and on each classifier's generalization list afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateGeneralizationCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * The diagram and the three boxes are built once in setUp and shared by every generalize call
     * in a test.
     */
    private UDiagramImp diagram;

    private ClassifierPresentation animalBox;

    private ClassifierPresentation dogBox;

    private ClassifierPresentation catBox;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        animalBox = box(simpleDiagram, new SimpleClassifier(store).createClassifier(root, "Animal"), 0);
        dogBox = box(simpleDiagram, new SimpleClassifier(store).createClassifier(root, "Dog"), 150);
        catBox = box(simpleDiagram, new SimpleClassifier(store).createClassifier(root, "Cat"), 300);
        store.commitTransaction();
    }

    /**
     * Runs inside setUp's transaction: the box is added to the store before addPresentation links
     * it to the classifier, then placed at x = 0 and the given y (0, 150 and 300 for the three
     * boxes).
     */
    private ClassifierPresentation box(SimpleDiagram simpleDiagram, UClassifier c, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, c);
        box.setLocation(new Pnt2d(0, y));
        return box;
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * The super box is the parent and the sub box the child; the new generalization shows up in
     * the child's generalization list, as the tests check.
     */
    private void generalize(ClassifierPresentation superBox, ClassifierPresentation subBox,
            GeneralizationPresentation line) {
        CreateGeneralizationCommand cmd =
            (CreateGeneralizationCommand) CommandFactory.createCommand("CreateGeneralization");
        cmd.setGeneralizationPresentation(line);
        cmd.setSuperLabel(superBox);
        cmd.setSubLabel(subBox);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);
    }

    @Test
    void theReverseGeneralizationIsRefusedAsALoop() {
        // Animal becomes Dog's parent first, so making Dog Animal's parent would close a loop.
        generalize(animalBox, dogBox, new GeneralizationPresentation());
        GeneralizationPresentation reverse = new GeneralizationPresentation();

        generalize(dogBox, animalBox, reverse);

        // The refused line never reaches the diagram, Dog keeps its one generalization and Animal
        // gains none.
        assertFalse(diagram.getPresentations().contains(reverse));
        assertEquals(1, ((UClassifier) dogBox.getModel()).getGeneralizations().size());
        assertTrue(((UClassifier) animalBox.getModel()).getGeneralizations().isEmpty());
    }

    @Test
    void generalizationsMadeByNameAreUnnamedSoTwoFitInOnePackage() {
        // Dog and Cat each get Animal as parent, giving two generalizations in the same root
        // namespace.
        generalize(animalBox, dogBox, new GeneralizationPresentation());
        generalize(animalBox, catBox, new GeneralizationPresentation());

        assertEquals(1, ((UClassifier) catBox.getModel()).getGeneralizations().size());
        String name = ((UModelElement) ((UClassifier) dogBox.getModel()).getGeneralizations().get(0))
            .getNameString();
        // The name must be null or empty; the name itself is passed as the failure message so an
        // unexpected value shows up in the report.
        assertTrue(name == null || name.isEmpty(), name);
    }
}
