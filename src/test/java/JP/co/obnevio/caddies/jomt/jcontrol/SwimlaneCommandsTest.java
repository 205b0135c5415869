/*
 * Runs the swimlane commands for moving, resizing, correcting and creating lanes through
 * CommandExecutor on an activity diagram. setUp installs batch mode and a fresh project, opens a
 * transaction and adds the diagram. It leaves that transaction open, so each test adds its own
 * lanes and boxes and commits before running a command; tearDown restores the saved globals. lane
 * and placeLane make lanes 100 wide and 300 long at a given x, action puts a 40 by 30 box for an
 * action state in a lane's partition, and box adds a 40 by 30 box with no model. Every test checks
 * that no transaction is left open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartitionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * Creating, moving, resizing and correcting vertical swimlanes on an activity diagram through their commands.
 */
class SwimlaneCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Made fresh in setUp for each test; simpleDiagram wraps it for adding presentations.
     */
    private UActivityDiagramImp diagram;

    private SimpleDiagram simpleDiagram;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Still open when setUp returns; each test commits it after building its fixture.
        store.beginTransaction();
        diagram = new UActivityDiagramImp();
        store.add(diagram);
        simpleDiagram = new SimpleDiagram(store, diagram);
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void movingALanePastItsNeighbourSwapsThemWithWhatTheyHold() {
        // Lane A at x 0 and lane B at x 100, each 100 wide, linked A then B.
        SwimlanePresentation a = lane("A", 0);
        SwimlanePresentation b = lane("B", 100);
        a.insertNextLane(b);
        RectPresentation inA = action(a, 20, 50);
        RectPresentation inB = action(b, 120, 50);
        // The note has no model but lies at x 130 to 170, inside B's range of 100 to 200.
        RectPresentation note = box(130, 200);
        store.commitTransaction();

        MoveSwimlaneCommand move = new MoveSwimlaneCommand();
        move.setSwimlane(a);
        // Moving A to x 150, inside B, swaps the two lanes: A ends at x 100 and B at x 0.
        move.setLocation(new Pnt2d(150, 20));
        CommandExecutor.getInstance().execute(move);

        assertEquals(100, a.getMinX());
        assertEquals(0, b.getMinX());
        // Contents shift with their lane: inA goes from 20 to 120 with A, inB from 120 to 20 with
        // B, and the note from 130 to 30 because it lies inside B's area.
        assertEquals(120, inA.getMinX());
        assertEquals(20, inB.getMinX());
        assertEquals(30, note.getMinX());
        // The lane links are swapped as well, so B comes first and has no previous lane.
        assertSame(a, b.getNextLane());
        assertSame(b, a.getPreviousLane());
        assertNull(b.getPreviousLane());
        assertFalse(store.isInTransaction());
    }

    @Test
    void aFailureDuringTheMoveRestoresTheLanes() {
        SwimlanePresentation a = lane("A", 0);
        SwimlanePresentation b = lane("B", 100);
        a.insertNextLane(b);
        RectPresentation inA = action(a, 20, 50);
        // A box whose move always throws; its action state is held by B's partition, so shifting
        // B's contents throws.
        RectPresentation stuck = new RectPresentation() {
            @Override
            public void move(Vec2d v) {
                throw new IllegalStateException("cannot move");
            }
        };
        UActionStateImp held = new UActionStateImp();
        store.add(held);
        b.getPartition().addContent(held);
        store.add(stuck);
        simpleDiagram.addPresentation(stuck, held);
        stuck.setLocation(new Pnt2d(120, 50));
        stuck.setSize(40, 30);
        store.commitTransaction();

        MoveSwimlaneCommand move = new MoveSwimlaneCommand();
        move.setSwimlane(a);
        move.setLocation(new Pnt2d(150, 20));
        CommandExecutor.getInstance().execute(move);

        // After the failure the lanes, A's box and the links are as they were before the command,
        // and no transaction is left open.
        assertEquals(0, a.getMinX());
        assertEquals(20, inA.getMinX());
        assertEquals(100, b.getMinX());
        assertSame(b, a.getNextLane());
        assertNull(a.getPreviousLane());
        assertFalse(store.isInTransaction());
    }

    @Test
    void resizingALaneAlignsTheLengthOfTheOthers(@TempDir Path dir) {
        SwimlanePresentation a = lane("A", 0);
        SwimlanePresentation b = lane("B", 100);
        a.insertNextLane(b);
        store.commitTransaction();
        ApplicationContext savedContext = AppContext.applicationContext;
        PreferenceStore savedPreferences = AppContext.preferences;
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            // A diagram view is built on the Swing view factory and returned as the current view,
            // with preferences redirected to the temp file.
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            AppContext.applicationContext = new ApplicationContext() {
                @Override
                public DiagramView getCurrentDiagramView() {
                    return view;
                }
            };

            ResizeSwimlaneCommand resize = new ResizeSwimlaneCommand();
            resize.setSwimlanePresentation(a);
            // Gives A span 120 and length 450; B's length follows to 450 while B's span stays at
            // 100.
            resize.setSize(120, 450);
            CommandExecutor.getInstance().execute(resize);

            assertEquals(120, a.getSpan());
            assertEquals(450, a.getLength());
            assertEquals(450, b.getLength());
            assertEquals(100, b.getSpan());
            assertFalse(store.isInTransaction());
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }

    @Test
    void correctingLinksNeighbouringLanesAndDropsPartitionsWithoutLanes() {
        // Builds a graph with partition top over left, right and empty, then lanes for right and
        // left only, placed right first.
        UActivityGraphImp graph = new UActivityGraphImp();
        store.add(graph);
        diagram.setStateMachine(graph);
        simpleDiagram.setDiagramType("Activity Diagram");
        SimplePartition maker = new SimplePartition(store);
        // top is created with no super partition, and the other three are created under top.
        UPartition top = maker.createSubPartition(graph, null);
        UPartition left = maker.createSubPartition(graph, top);
        UPartition right = maker.createSubPartition(graph, top);
        UPartition empty = maker.createSubPartition(graph, top);
        SwimlanePresentation b = placeLane(right, 100);
        // The lanes are added in the opposite order to their x positions, yet correction is
        // expected to link left's lane at x 0 before right's lane at x 100.
        SwimlanePresentation a = placeLane(left, 0);
        store.commitTransaction();

        CorrectSwimlaneCommand correct = new CorrectSwimlaneCommand();
        CommandExecutor.getInstance().execute(correct);

        assertSame(b, a.getNextLane());
        assertSame(a, b.getPreviousLane());
        // empty has no lane, so correction drops it from the graph and from top's subgroups,
        // leaving 3 partitions: top, left and right.
        assertFalse(graph.getPartitions().contains(empty));
        assertFalse(top.getSubGroup().contains(empty));
        assertEquals(3, graph.getPartitions().size());
        // Partitions that have lanes keep their place under top.
        assertSame(top, left.getSuperPartition());
        assertFalse(store.isInTransaction());
    }

    @Test
    void creatingPartitionsAddsLanesSideBySideOfOneLength(@TempDir Path dir) {
        UActivityGraphImp graph = new UActivityGraphImp();
        // The graph gets a composite state as its top; the partitions come from the command.
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        simpleDiagram.setDiagramType("Activity Diagram");
        store.commitTransaction();
        PreferenceStore savedPreferences = AppContext.preferences;
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            // The test sets no location on the first lane, so its placement is left to the
            // command.
            SwimlanePresentation first = new SwimlanePresentation();
            CreateSwimlaneCommand create = new CreateSwimlaneCommand();
            create.setDiagram(diagram);
            create.setSwimlanePresentation(first);
            CommandExecutor.getInstance().execute(create);
            // The created partition is read from the command after execute.
            UPartition firstPartition = create.getCreatedPartition();

            SwimlanePresentation second = new SwimlanePresentation();
            // The second lane is dropped at x 150 and 2 below the first lane's top, and becomes
            // the next lane to the right.
            second.setLocation(new Pnt2d(150, first.getMinY() + 2));
            create = new CreateSwimlaneCommand();
            create.setDiagram(diagram);
            create.setSwimlanePresentation(second);
            CommandExecutor.getInstance().execute(create);

            assertSame(firstPartition, first.getModel());
            assertSame(create.getCreatedPartition(), second.getModel());
            // Both created partitions share one super partition.
            assertSame(firstPartition.getSuperPartition(), second.getPartition().getSuperPartition());
            // After the second create the first lane spans 175 and the second starts at its right
            // edge; both have the same length and are linked first to second.
            assertEquals(175, first.getSpan());
            assertEquals(first.getMaxX(), second.getMinX());
            assertEquals(first.getLength(), second.getLength());
            assertSame(second, first.getNextLane());
            // The diagram's vertical max level is 1 once the two lanes exist.
            assertEquals(1, diagram.getVerticalMaxLevel());
            assertFalse(store.isInTransaction());
        } finally {
            AppContext.preferences = savedPreferences;
        }
    }

    /**
     * Puts a lane for an existing partition at x, 100 wide and 300 long; unlike lane, it makes no
     * partition.
     */
    private SwimlanePresentation placeLane(UPartition partition, double x) {
        SwimlanePresentation lane = new SwimlanePresentation();
        store.add(lane);
        simpleDiagram.addPresentation(lane, partition);
        lane.setLocation(new Pnt2d(x, 0));
        lane.setSpan(100);
        lane.setLength(300);
        return lane;
    }

    /**
     * Creates a named partition that belongs to no graph, then a lane for it, 100 wide and 300
     * long at x.
     */
    private SwimlanePresentation lane(String name, double x) {
        UPartitionImp partition = new UPartitionImp();
        partition.setNameString(name);
        store.add(partition);
        SwimlanePresentation lane = new SwimlanePresentation();
        store.add(lane);
        simpleDiagram.addPresentation(lane, partition);
        lane.setLocation(new Pnt2d(x, 0));
        lane.setSpan(100);
        lane.setLength(300);
        return lane;
    }

    /**
     * The action state is put in the lane's partition, and its 40 by 30 box is placed at x, y.
     */
    private RectPresentation action(SwimlanePresentation lane, double x, double y) {
        UActionStateImp action = new UActionStateImp();
        store.add(action);
        lane.getPartition().addContent(action);
        RectPresentation box = new RectPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, action);
        box.setLocation(new Pnt2d(x, y));
        box.setSize(40, 30);
        return box;
    }

    private RectPresentation box(double x, double y) {
        RectPresentation box = new RectPresentation();
        store.add(box);
        // A null model makes a box that stands for no model element.
        simpleDiagram.addPresentation(box, null);
        box.setLocation(new Pnt2d(x, y));
        box.setSize(40, 30);
        return box;
    }
}
