/*
 * Tests that commands making or linking a nested diagram do all their work in one store
 * transaction, and that OpenNestedDiagramCommand then resolves the element back to that same
 * diagram. setUp puts a fresh Project on the shared ProjectManager in batch mode. It then builds a
 * root model, the classifier "Order" and a diagram in that classifier's namespace. tearDown puts
 * the saved manager, project and batch flag back. In each test the fixture is committed first. In
 * the first two tests a commit-counting listener is added only after that, so only the command's
 * own commits are counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUseImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 入れ子の図: 要素について作った図は要素の図の持ち主の下に要素の名前で一つのトランザクションで作られ、
 * 落とされたステートマシン図はそれを参照するサブマシン状態になり、OpenNestedDiagramCommand が
 * その要素から同じ図を見つける。
 */
class NestedDiagramCommandsTest {

    /**
     * Store behind the test project; every entity and presentation the tests make is added to it.
     */
    private JomtEntityStore store;

    /**
     * Global AppContext values captured in setUp so tearDown can restore them after the test has
     * replaced them.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Incremented by an entity store listener; it is added after the fixture commit, so a value of
     * 1 means the command committed exactly one transaction.
     */
    private int commits;

    /**
     * Namespace of the shared diagram; diagrams made for elements shown on that diagram are
     * expected to land under this classifier.
     */
    private UClassifier owner;

    /**
     * Diagram that shows the elements the commands act on; its namespace is set to owner in setUp.
     */
    private UDiagramImp diagram;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        // The manager is swapped before the current project is read, so savedProject comes from
        // the singleton that tearDown later resets.
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The whole fixture is built in one transaction and committed before any listener is
        // attached.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        owner = new SimpleClassifier(store).createClassifier(root, "Order");
        diagram = new UDiagramImp();
        store.add(diagram);
        // Placing the diagram under owner is what lets a test expect owner as the namespace of a
        // diagram created for an element on it.
        new SimpleDiagram(store, diagram).setNamespace(owner, diagram);
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // Runs in reverse order of setUp: the project is reset through the singleton while it is
        // still installed, then the manager field is restored.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void aSubmachineStateGetsAStateMachineDiagramThatOpenNestedDiagramFinds() {
        store.beginTransaction();
        USubmachineStateImp checking = new USubmachineStateImp();
        // The name contains a line break; the assertion below expects the diagram to be named
        // "Checking stock", so the break becomes a single space.
        checking.setNameString("Checking\nstock");
        store.add(checking);
        SubmachineStatePresentation box = new SubmachineStatePresentation();
        store.add(box);
        // Shows the submachine state on the owner's diagram; the created diagram is expected to
        // share that diagram's namespace.
        new SimpleDiagram(store, diagram).addPresentation(box, checking);
        store.commitTransaction();
        // Registered only after the fixture commit, so it counts only the command's transactions.
        store.addEntityStoreListener(e -> commits++);

        CreateNestedDiagramCommand cmd =
            (CreateNestedDiagramCommand) CommandFactory.createCommand("OpenNewStateMachineDgmPropertyView");
        cmd.setModelElement(checking);
        cmd.setInteractive(false);
        CommandExecutor.getInstance().execute(cmd);

        // One commit shows that the diagram, its state machine and the submachine link are all
        // made in a single transaction.
        assertEquals(1, commits);
        UDiagram created = cmd.getCreatedDiagram();
        assertTrue(created instanceof UStateChartDiagram);
        assertSame(owner, created.getNamespace());
        assertEquals("Checking stock", created.getNameString());
        // The new chart's state machine must be the one the state refers to as its submachine;
        // otherwise opening the state would not reach this chart.
        assertSame(((UStateChartDiagram) created).getStateMachine(), checking.getSubmachine());
        assertSame(created, new OpenNestedDiagramCommand().getNestedDiagram(checking));
    }

    /**
     * Builds a named state chart under owner whose machine has a top composite state, with chart
     * and machine linked both ways. It adds to the store without beginning a transaction, so
     * callers must already have one open.
     */
    private UStateChartDiagramImp stateChart(String name) {
        UStateChartDiagramImp chart = new UStateChartDiagramImp();
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(chart);
        store.add(machine);
        store.add(top);
        machine.setTop(top);
        machine.setDiagram(chart);
        chart.setStateMachine(machine);
        chart.setNameString(name);
        new SimpleDiagram(store, chart).setNamespace(owner, chart);
        return chart;
    }

    @Test
    void aDroppedStateMachineDiagramBecomesASubmachineStateInTheRegionThatOpensIt() {
        store.beginTransaction();
        UStateChartDiagramImp ordering = stateChart("Ordering");
        UStateChartDiagramImp payment = stateChart("Payment");
        // Busy is a composite state under Ordering's top state; it is the region the dropped
        // diagram is placed into.
        UCompositeState busy = new SimpleCompositeState(store).createCompositeState(
                ordering.getStateMachine().getTop(), "Busy");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreateSubmachineStateCommand cmd = new CreateSubmachineStateCommand();
        // Both the classifier and the Payment chart are dropped, yet only one presentation is
        // expected, so only the chart yields a submachine state.
        cmd.setModels(new LinkedHashSet(Arrays.asList(owner, payment)));
        cmd.setDiagram(ordering);
        cmd.setParentState(busy);
        // The drop point; the test does not check the resulting position.
        cmd.setLocation(new Pnt2d(40, 60));
        CommandExecutor.getInstance().execute(cmd);

        // The submachine state, its presentation and its link to the Payment machine come from one
        // commit.
        assertEquals(1, commits);
        assertEquals(1, cmd.getPresentations().size());
        SubmachineStatePresentation box = (SubmachineStatePresentation) cmd.getPresentations().get(0);
        USubmachineState state = (USubmachineState) box.getModel();
        assertTrue(ordering.getPresentations().contains(box));
        assertSame(busy, state.getContainer());
        // The new state takes the name of the dropped diagram.
        assertEquals("Payment", state.getNameString());
        // Opening the new state must lead back to the dropped chart itself, not to a copy.
        assertSame(payment, new OpenNestedDiagramCommand().getNestedDiagram(state));
    }

    @Test
    void anInteractionUseRefersToTheInteractionOfItsNewSequenceDiagram() {
        store.beginTransaction();
        UInteractionUseImp use = new UInteractionUseImp();
        use.setNameString("Pay");
        store.add(use);
        InteractionUsePresentation frame = new InteractionUsePresentation();
        store.add(frame);
        new SimpleDiagram(store, diagram).addPresentation(frame, use);
        store.commitTransaction();

        // Built directly rather than through the factory, with interactive mode switched off.
        OpenNewDiagramSequencePropertyViewCommand cmd = new OpenNewDiagramSequencePropertyViewCommand();
        cmd.setModelElement(use);
        cmd.setInteractive(false);
        CommandExecutor.getInstance().execute(cmd);

        UDiagram created = cmd.getCreatedDiagram();
        assertTrue(created instanceof USequenceDiagram);
        // After the command runs, no transaction is left open on the store.
        assertFalse(store.isInTransaction());
        // The interaction use must now lead to the new sequence diagram, through the interaction
        // that diagram holds.
        assertSame(created, new OpenNestedDiagramCommand().getNestedDiagram(use));
    }
}
