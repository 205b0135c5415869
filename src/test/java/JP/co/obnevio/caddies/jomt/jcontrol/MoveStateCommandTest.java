/*
 * Checks that moving an action state box from one swimlane into the next moves its model as well
 * as the box. The action leaves the first lane's partition for the second, and its container
 * changes from a nested composite state to the target state. setUp installs a project over a fresh
 * store, turns batch mode on and uses temporary preferences, saving the previous values that
 * tearDown restores. The lanes are made by running the swimlane command, which creates their
 * partitions. The move itself runs through the command executor and must leave no transaction
 * open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moving an action state into the next lane moves its model from the lane's partition to the
 * other one, and its container to the target state.
 */
class MoveStateCommandTest {

    @TempDir
    Path dir;

    /**
     * Store of the project installed in setUp; the test builds its whole model here.
     */
    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    /**
     * Batch mode as it was before setUp, restored in tearDown.
     */
    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
    }

    @AfterEach
    void tearDown() {
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Runs the create-swimlane command for the given lane on the diagram and returns the partition
     * that the command created for it.
     */
    private static UPartition lane(UActivityDiagramImp diagram, SwimlanePresentation lane) {
        CreateSwimlaneCommand create = new CreateSwimlaneCommand();
        create.setDiagram(diagram);
        create.setSwimlanePresentation(lane);
        CommandExecutor.getInstance().execute(create);
        return create.getCreatedPartition();
    }

    @Test
    void anActionStateMovedIntoTheNextLaneChangesPartitionAndContainer() {
        // The diagram, its activity graph and the graph's top state are built and linked in one
        // transaction, before any lane exists.
        store.beginTransaction();
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setDiagramType("Activity Diagram");
        store.commitTransaction();

        SwimlanePresentation a = new SwimlanePresentation();
        UPartition left = lane(diagram, a);
        SwimlanePresentation b = new SwimlanePresentation();
        // Lane b is placed at x = 150 with its top 2 units below a's, as the lane after a.
        b.setLocation(new Pnt2d(150, a.getMinY() + 2));
        UPartition right = lane(diagram, b);

        store.beginTransaction();
        // The action is nested in an inner composite state rather than directly in top, so a
        // change of container to top can be seen.
        UCompositeStateImp inner = new UCompositeStateImp();
        store.add(inner);
        top.addSubvertex(inner);
        UActionStateImp action = new UActionStateImp();
        store.add(action);
        inner.addSubvertex(action);
        ActionStatePresentation box = new ActionStatePresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, action);
        // The box is 40 wide and its left edge sits 20 left of a's inner centre, so it is
        // horizontally centred in lane a; for example, a centre X of 75 puts its left edge at 55.
        box.setLocation(new Pnt2d(a.getInnerRect().getCenterX() - 20, a.getInnerRect().getCenterY()));
        box.setSize(40, 30);
        // The action starts in the left lane's partition.
        left.addContent(action);
        store.commitTransaction();

        // dx is the distance between the two lanes' inner centres, so shifting by it gives the box
        // the same place in b that it had in a; for example, centres at 75 and 225 give dx = 150
        // and move the left edge from 55 to 205.
        double dx = b.getInnerRect().getCenterX() - a.getInnerRect().getCenterX();
        MoveStateCommand move = new MoveStateCommand();
        move.setPresentations(Collections.singletonList(box));
        move.setOffset(new Vec2d(dx, 0));
        // The drop point is the box's top-left corner after the shift.
        move.setPoint(new Pnt2d(box.getMinX() + dx, box.getMinY()));
        // top is the drop target, so the action's container should become top instead of inner.
        move.setTargetState(top);
        CommandExecutor.getInstance().execute(move);

        assertFalse(move.getFailed());
        // The box ends 20 left of b's inner centre, the same offset it had in a, within a
        // tolerance of 1e-6.
        assertEquals(b.getInnerRect().getCenterX() - 20, box.getMinX(), 1e-6);
        // The move takes the action out of the left partition and puts it into the right one.
        assertFalse(left.getContents().contains(action));
        assertTrue(right.getContents().contains(action));
        assertSame(top, action.getContainer());
        // The whole move ran in a transaction that is closed by the time execute returns.
        assertFalse(store.isInTransaction());
    }
}
