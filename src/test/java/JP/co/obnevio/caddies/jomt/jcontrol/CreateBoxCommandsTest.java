/*
 * Runs box-creating commands made by name through the command executor and checks where the new
 * model element lands: in the package or class whose box holds it, in a given composite state, or
 * in the root model or top state when no container is given. setUp installs a fresh project on the
 * shared project manager and creates a root model in its own transaction; tearDown restores the
 * manager, project and batch mode. Tests that count commits attach the listener only after their
 * own setup transaction, so the count covers the commands alone. The last test checks that a part
 * with no class box is refused with nothing committed or drawn.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 図の上に箱 (クラス、状態、パート) を作るコマンドを、名前から作って実行器で実行する。
 */
class CreateBoxCommandsTest {

    /**
     * Backs the fresh current project; the root model, diagrams and boxes are all added here.
     */
    private JomtEntityStore store;

    /**
     * Held only so tearDown can put the shared manager, project and batch flag back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Raised by the store listener on each event after it is attached; tests expect one per
     * successful command and none for a refused one.
     */
    private int commits;

    /**
     * Root model made in setUp; every diagram is namespaced under it, and a classifier created
     * with no container lands in it.
     */
    private UModel root;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The root model is made in its own transaction so it already exists before any test opens
        // one.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // Preferences are left alone here because setUp never replaces them.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Opens no transaction itself, so callers wrap it in beginTransaction and commitTransaction;
     * the type string decides which kind of diagram it becomes.
     */
    private UDiagramImp diagram(String type) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType(type);
        return diagram;
    }

    @Test
    void aClassDroppedOnAPackageBoxGoesIntoThePackageInOneTransaction() {
        store.beginTransaction();
        UDiagramImp diagram = diagram("Class Diagram");
        // The package, then its box: the box is added to the store before addPresentation links it
        // to the package on the diagram.
        UPackage sales = new SimplePackage(store).createPackage(root, "sales");
        PackagePresentation salesBox = new PackagePresentation();
        store.add(salesBox);
        new SimpleDiagram(store, diagram).addPresentation(salesBox, sales);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreateClassifierCommand cmd = (CreateClassifierCommand) CommandFactory.createCommand("CreateClass");
        ClassifierPresentation box = new ClassifierPresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        // Using the package box as container is what makes the package, not the root, the new
        // class's namespace.
        cmd.setContainer(salesBox);
        CommandExecutor.getInstance().execute(cmd);

        // Making the class, putting it in the package and adding its box to the diagram all land
        // in one commit.
        assertEquals(1, commits);
        UClassifier created = cmd.getCreatedClassifier();
        assertTrue(created instanceof UClass);
        // A class made this way has the empty string as its name.
        assertEquals("", created.getNameString());
        assertSame(sales, created.getNamespace());
        assertSame(created, box.getModel());
        assertTrue(diagram.getPresentations().contains(box));
    }

    @Test
    void aRequirementIsAClassifierThatTheRequirementKindRecognises() {
        store.beginTransaction();
        UDiagramImp diagram = diagram("Requirement Diagram");
        store.commitTransaction();

        CreateClassifierCommand cmd = (CreateClassifierCommand) CommandFactory.createCommand("CreateRequirement");
        RequirementPresentation box = new RequirementPresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        // No container is set, so the requirement's namespace falls back to the root model.
        CommandExecutor.getInstance().execute(cmd);

        UClassifier created = cmd.getCreatedClassifier();
        assertTrue(ModelKindUtil.isRequirement(created));
        assertSame(root, created.getNamespace());
        assertSame(created, box.getModel());
    }

    @Test
    void aStateIsCreatedInTheGivenCompositeStateElseInTheTop() {
        store.beginTransaction();
        UStateChartDiagramImp diagram = new UStateChartDiagramImp();
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(machine);
        store.add(top);
        machine.setTop(top);
        diagram.setStateMachine(machine);
        new SimpleDiagram(store, diagram).setDiagramType("StateChart Diagram");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // The first state is made with no container, so it goes into the machine's top state.
        CreateCompositeStateCommand outer = new CreateCompositeStateCommand();
        outer.setDiagram(diagram);
        outer.setPresentation(new CompositeStatePresentation());
        CommandExecutor.getInstance().execute(outer);
        UCompositeState waiting = outer.getCreatedState();
        assertSame(top, waiting.getContainer());

        CompositeStatePresentation innerBox = new CompositeStatePresentation();
        CreateCompositeStateCommand inner = new CreateCompositeStateCommand();
        inner.setDiagram(diagram);
        inner.setPresentation(innerBox);
        // Here the container is the created state itself, not a presentation, and the inner state
        // nests in it.
        inner.setContainer(waiting);
        CommandExecutor.getInstance().execute(inner);

        // Two commands, two commits: one each.
        assertEquals(2, commits);
        assertSame(waiting, inner.getCreatedState().getContainer());
        assertSame(inner.getCreatedState(), innerBox.getModel());
        assertTrue(diagram.getPresentations().contains(innerBox));
    }

    @Test
    void aPartInAClassBoxIsAnInternalAttributeOfThatClass() {
        store.beginTransaction();
        UDiagramImp diagram = diagram("CompositeStructure Diagram");
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        ClassifierPresentation carBox = new ClassifierPresentation();
        store.add(carBox);
        new SimpleDiagram(store, diagram).addPresentation(carBox, car);
        store.commitTransaction();

        CreatePartCommand cmd = new CreatePartCommand();
        PartPresentation partBox = new PartPresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(partBox);
        // The class box is the container, so the part becomes a structural feature of that class.
        cmd.setContainer(carBox);
        CommandExecutor.getInstance().execute(cmd);

        UAttribute part = cmd.getCreatedPart();
        assertTrue(car.getStructuralFeatures().contains(part));
        assertSame(part, partBox.getModel());
        // A part created inside a class box is flagged as internal.
        assertTrue(partBox.isInternalPart());
    }

    @Test
    void aPartWithNoClassToHoldItIsNotCreated() {
        store.beginTransaction();
        UDiagramImp diagram = diagram("CompositeStructure Diagram");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreatePartCommand cmd = new CreatePartCommand();
        cmd.setDiagram(diagram);
        cmd.setPresentation(new PartPresentation());
        // No container is set and the diagram holds no class box, so there is no class to own the
        // part.
        CommandExecutor.getInstance().execute(cmd);

        // A refused part leaves nothing behind: no part, the command reports failure, no commit
        // and no box on the diagram.
        assertNull(cmd.getCreatedPart());
        assertFalse(cmd.isSucceeded());
        assertEquals(0, commits);
        assertTrue(diagram.getPresentations().isEmpty());
    }
}
