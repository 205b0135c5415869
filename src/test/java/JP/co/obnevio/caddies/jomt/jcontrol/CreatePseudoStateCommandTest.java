/*
 * Tests the fork command on an activity diagram whose graph has a top composite state. In the
 * success case a swimlane is created first through its own command, and preferences turn on a
 * default fork size. A fork box is then placed at the lane's centre and run through the executor.
 * The test checks status 0, that the fork belongs to the top state and to the lane's partition,
 * and that the preferred size is applied with auto-resize off. The failure case leaves setup's
 * transaction open, so the command cannot begin its own. It then expects status 1 and no
 * transaction left open afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A fork put on an activity diagram joins the top state and the lane it lies in, and takes the
 * default size set in the preferences for forks.
 */
class CreatePseudoStateCommandTest {

    /**
     * JUnit supplies a fresh directory for each test, so preference writes never touch a real
     * preferences file.
     */
    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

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
        // Global preferences are replaced with a store backed by a file in the temporary
        // directory, and tearDown puts the old object back.
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
    }

    @AfterEach
    void tearDown() {
        // Preferences are restored first, then the project on the singleton manager, then the
        // saved manager, so each reset still reaches the object it changed.
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void aForkInALaneJoinsTheTopStateAndTheLanesPartitionAtItsPreferredSize() {
        store.beginTransaction();
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        // The top state is reached through diagram, graph and top; the command can only find the
        // container state the fork joins through this chain.
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setDiagramType("Activity Diagram");
        store.commitTransaction();

        SwimlanePresentation lane = new SwimlanePresentation();
        CreateSwimlaneCommand createLane = new CreateSwimlaneCommand();
        createLane.setDiagram(diagram);
        createLane.setSwimlanePresentation(lane);
        // The lane is created by its own command and execution, so its partition exists before the
        // fork is placed.
        CommandExecutor.getInstance().execute(createLane);

        // Width 80 and height 8 only take effect because default_use is true; the fork is expected
        // to come out at exactly 80 by 8.
        AppContext.preferences.setBoolean("default_size.fork.default_use", true);
        AppContext.preferences.setInt("default_size.fork.default_width", 80);
        AppContext.preferences.setInt("default_size.fork.default_height", 8);
        ForkPresentation fork = new ForkPresentation();
        // The centre of the lane's inner rectangle puts the fork inside the lane, and that is how
        // the command picks the partition for it.
        fork.setLocation(new Pnt2d(lane.getInnerRect().getCenterX(), lane.getInnerRect().getCenterY()));
        CreateForkCommand create = new CreateForkCommand();
        create.setDiagram(diagram);
        create.setPresentation(fork);
        CommandExecutor.getInstance().execute(create);

        // Status 0 is the success value this test relies on; the failure test expects 1.
        assertEquals(0, create.getStatus());
        assertSame(top, create.getPseudostate().getContainer());
        assertTrue(createLane.getCreatedPartition().getContents().contains(create.getPseudostate()));
        assertEquals(80, fork.getWidth());
        assertEquals(8, fork.getHeight());
        // Applying the preferred size turns auto-resize off, so the fixed 80 by 8 is kept.
        assertFalse(fork.getAutoResize());
        assertFalse(store.isInTransaction());
    }

    @Test
    void aForkThatCannotBeginItsTransactionReportsFailure() {
        // This transaction is never committed, so the command runs while the store is already in a
        // transaction.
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

        CreateForkCommand create = new CreateForkCommand();
        create.setDiagram(diagram);
        // The composite state is set directly here, so this test does not depend on finding it
        // from a lane or from the fork's location.
        create.setCompositeState(top);
        create.setPresentation(new ForkPresentation());
        CommandExecutor.getInstance().execute(create);

        // Status 1 marks the failure to begin the command's own transaction.
        assertEquals(1, create.getStatus());
        // After the failure no transaction remains open, including the one started at the top of
        // this test.
        assertFalse(store.isInTransaction());
    }
}
