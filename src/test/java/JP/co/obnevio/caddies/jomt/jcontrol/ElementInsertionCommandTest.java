/*
 * Tests ElementInsertionCommand, which drops an element onto a flow between two action states of
 * an activity diagram and splits that flow around it. setUp switches on batch mode and puts in
 * place a fresh project, a new preference store and the Swing view factory. It then builds an
 * empty activity diagram with its activity graph and top state in one transaction. Finally it
 * wraps the diagram in a DiagramView, which a stub application context reports as the current
 * view. The helpers actionState and flow build the fixture through the same CommandExecutor the
 * tests use. tearDown restores the saved globals in reverse order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

/**
 * ElementInsertionCommand run through the CommandExecutor on a flow between two action states.
 */
class ElementInsertionCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UActivityDiagramImp diagram;

    /**
     * Counts store notifications from the moment a test registers its listener, which happens
     * after its fixture is built.
     */
    private int commits;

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
        AppContext.preferences = new PreferenceStore(null);
        savedContext = AppContext.applicationContext;
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // The diagram is given an activity graph with a top composite state before any state is
        // created on it.
        store.beginTransaction();
        diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setDiagramType("Activity Diagram");
        store.commitTransaction();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // The stub context returns this single view, so commands that ask for the current diagram
        // view get this diagram.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Creates an 80 by 40 action state with its top-left corner at (x, y) through
     * CreateActionStateCommand, and returns the presentation.
     */
    private ActionStatePresentation actionState(double x, double y) {
        ActionStatePresentation box = new ActionStatePresentation();
        box.setLocation(new Pnt2d(x, y));
        box.setSize(80, 40);
        CreateActionStateCommand cmd = new CreateActionStateCommand();
        cmd.setPresentation(box);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);
        return box;
    }

    /**
     * Creates a transition presentation from one state to another through CreateTransitionCommand.
     * The returned line's model is the flow's UTransition.
     */
    private ITransitionPresentation flow(ActionStatePresentation from, ActionStatePresentation to) {
        TransitionPresentation line = new TransitionPresentation();
        CreateTransitionCommand cmd = new CreateTransitionCommand();
        cmd.setDiagram(diagram);
        cmd.setPresentation(line);
        cmd.setSourcePresentation(from);
        cmd.setTargetPresentation(to);
        CommandExecutor.getInstance().execute(cmd);
        return line;
    }

    @Test
    void anActionStateDroppedNearAFlowSplitsItAndSitsCentredOnTheLine() {
        // Order spans x 0 to 80 and ship spans x 400 to 480, both with their top edge at y 100.
        ActionStatePresentation order = actionState(0, 100);
        ActionStatePresentation ship = actionState(400, 100);
        ITransitionPresentation line = flow(order, ship);
        UTransition original = (UTransition) line.getModel();
        // The line's y at its source end; the inserted state's centre must match it afterwards.
        double lineY = line.getSourceEndPnt().y;
        // The listener is added only now, so the fixture's commits are not counted and the single
        // commit expected is the insertion's.
        store.addEntityStoreListener(e -> commits++);

        // The new state is created away from the line at (200, 300); moving it is the command's
        // job.
        ActionStatePresentation pay = new ActionStatePresentation();
        pay.setLocation(new Pnt2d(200, 300));
        pay.setSize(80, 40);
        CreateActionStateCommand create = new CreateActionStateCommand();
        create.setPresentation(pay);
        create.setDiagram(diagram);
        List presentations = new ArrayList();
        presentations.add(pay);
        ElementInsertionCommand insert = new ElementInsertionCommand();
        // The creation command runs as a sub-command of the insertion, inside the same
        // transaction, as the single commit checked below shows.
        insert.setSubCommand(create);
        insert.setPresentations(presentations);
        insert.setTransition(line);
        // Preferred location (240, 200): the state's centre ends up at x 240, while its centre y
        // is taken from the line rather than from 200.
        insert.setPreferredLocation(new Pnt2d(240, 200));
        CommandExecutor.getInstance().execute(insert);

        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertTrue(diagram.getPresentations().contains(pay));
        assertEquals(240.0, pay.getCenterX(), 0.001);
        assertEquals(lineY, pay.getCenterY(), 0.001);
        // the original flow now leaves the inserted state; a new flow joins the old source to it
        assertSame(pay, line.getSourcePresentation());
        assertSame(ship, line.getTargetPresentation());
        assertSame(pay.getModel(), original.getSource());
        // The new flow is the only transition presentation on the diagram other than the original
        // line.
        ITransitionPresentation added = (ITransitionPresentation) diagram.getPresentations().stream()
                .filter(p -> p instanceof ITransitionPresentation && p != line).findFirst().orElseThrow();
        assertSame(order, added.getSourcePresentation());
        assertSame(pay, added.getTargetPresentation());
        UTransition joined = (UTransition) added.getModel();
        assertNotSame(original, joined);
        assertSame(order.getModel(), joined.getSource());
        assertSame(pay.getModel(), joined.getTarget());
    }

    @Test
    void twoPresentationsAreRefusedAndNothingIsLeftBehind() {
        ActionStatePresentation order = actionState(0, 100);
        ActionStatePresentation ship = actionState(400, 100);
        ITransitionPresentation line = flow(order, ship);
        // The number of presentations before the attempt; the same number afterwards means nothing
        // was created.
        int before = diagram.getPresentations().size();
        List presentations = new ArrayList();
        presentations.add(order);
        presentations.add(ship);
        ElementInsertionCommand insert = new ElementInsertionCommand();
        // No sub-command is set and two presentations are given. The command must refuse and leave
        // the diagram, the flow's ends and the position of order as they were.
        insert.setPresentations(presentations);
        insert.setTransition(line);
        CommandExecutor.getInstance().execute(insert);

        assertFalse(store.isInTransaction());
        assertEquals(before, diagram.getPresentations().size());
        assertSame(order, line.getSourcePresentation());
        // order was created at x 0, so a minX of 0 shows it was not moved.
        assertEquals(0.0, order.getMinX(), 0.001);
    }

    @Test
    void aFailureInsideTheCallersTransactionLeavesItOpenAndReportsFailure() {
        ActionStatePresentation order = actionState(0, 100);
        ActionStatePresentation ship = actionState(400, 100);
        ITransitionPresentation line = flow(order, ship);
        List presentations = new ArrayList();
        presentations.add(order);
        presentations.add(ship);
        ElementInsertionCommand insert = new ElementInsertionCommand();
        insert.setPresentations(presentations);
        insert.setTransition(line);
        // With its own transaction switched off, the command runs inside the one opened on the
        // next line. perform is called directly instead of through the executor.
        insert.setUseTransaction(false);
        store.beginTransaction();
        insert.perform();

        // The failure does not close the caller's transaction; isSucceeded reports it instead.
        assertTrue(store.isInTransaction());
        assertFalse(insert.isSucceeded());
        // The transaction is aborted here so that it does not stay open into tearDown or the next
        // test.
        store.abortTransaction();
    }
}
