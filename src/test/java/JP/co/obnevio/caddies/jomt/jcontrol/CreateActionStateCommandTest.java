/*
 * Checks that creating an action state inside a swimlane of an activity diagram, run through the
 * command executor, commits exactly one store transaction and ties the new state to its box, the
 * graph's top state, the lane's partition and a numbered name. setUp swaps the shared AppContext
 * globals (batch mode, project manager, current project, preferences) for fresh ones, and tearDown
 * puts them back so no test sees another's project. The test builds its model and lane before it
 * attaches the commit-counting listener, so only the command under test is counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateActionStateCommandTest {

    /**
     * Backs the fresh current project; every model element and diagram the test builds is added
     * here.
     */
    private JomtEntityStore store;

    /**
     * The manager, project, preferences and batch flag held before the test, kept only so tearDown
     * can restore them.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Raised by the store listener on each event it gets after it is attached; the test expects
     * one per committed command.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // Commands reach the model through the current project of AppContext.projectManager, so
        // the project on this store must be installed on that manager before any command runs.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedPreferences = AppContext.preferences;
        // Preferences come from a new store given no file, so the test does not read the saved
        // preferences of the previous value.
        AppContext.preferences = new PreferenceStore(null);
    }

    @AfterEach
    void tearDown() {
        // The order is the reverse of setUp: the project must be reset on the manager installed in
        // setUp before the manager field itself is restored, or it would be set on the wrong
        // manager.
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void actionStateInALaneJoinsTheTopStateAndTheLanesPartitionWithANumberedName() {
        // The activity diagram, its graph and the graph's top composite state are wired together
        // in one transaction before any command runs.
        store.beginTransaction();
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setDiagramType("Activity Diagram");
        store.commitTransaction();
        SwimlanePresentation lane = new SwimlanePresentation();
        CreateSwimlaneCommand createLane = new CreateSwimlaneCommand();
        createLane.setDiagram(diagram);
        createLane.setSwimlanePresentation(lane);
        // The lane is created by its own command before the listener is added, so its commit is
        // left out of the count.
        CommandExecutor.getInstance().execute(createLane);
        store.addEntityStoreListener(e -> commits++);

        ActionStatePresentation box = new ActionStatePresentation();
        // The box is placed at the centre of the lane's inner rectangle; the test expects a state
        // placed there to join that lane's partition.
        box.setLocation(new Pnt2d(lane.getInnerRect().getCenterX(), lane.getInnerRect().getCenterY()));
        CreateActionStateCommand cmd =
            (CreateActionStateCommand) CommandFactory.createCommand("CreateActionState");
        cmd.setPresentation(box);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);

        // Creating the state, linking it to the box and to the partition all land in a single
        // commit.
        assertEquals(1, commits);
        UActionState state = cmd.getActionState();
        assertSame(state, box.getModel());
        assertSame(top, state.getContainer());
        assertTrue(createLane.getCreatedPartition().getContents().contains(state));
        // The name ends in the project's action-state counter as it stood before the command: 0
        // here, and the counter is 1 afterwards.
        assertEquals("Action state0", state.getNameString());
        assertEquals(1, AppContext.projectManager.getCurrentProject().actionStateNum);
    }
}
