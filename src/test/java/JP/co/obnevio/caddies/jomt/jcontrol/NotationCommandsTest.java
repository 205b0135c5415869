/*
 * Tests notation commands that are run by name through CommandFactory and CommandExecutor. Each
 * command acts on the selection of a DiagramView, which a stub ApplicationContext reports as the
 * current view. setUp replaces the global project manager and project, and points preferences at a
 * file in a JUnit temporary directory. It also sets the view factory and the application context,
 * and registers a new root as the project model. tearDown restores the saved context, preferences,
 * project, manager and batch flag. A listener counts commits; open() resets the count, and some
 * tests reset it again after their own setup commands, so assertions count only the command under
 * test.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StateLinePresentation;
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
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariantImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * Notation commands of the timing, data flow, ER and sequence diagrams and of the project,
 * run by name on the current diagram's selection as their menus do.
 */
class NotationCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * Saved because setUp installs a stub context whose current view is the field below.
     */
    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Returned as the current diagram view by the stub context; it stays null until open() is
     * called, and run() then skips selecting.
     */
    private DiagramView view;

    private UModel root;

    /**
     * Counts committed transactions. It is reset by open() and again after setup commands, so a
     * test sees only the commits of the command it runs.
     */
    private int commits;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Preferences are backed by a file in the test's temporary directory, not by a shared
        // location.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        // Registered as the project model; the alias test reads its tagged value from this root.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        // Overrides only getCurrentDiagramView and reads the field on each call, so a view opened
        // later by a test is the one commands see.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // Added after the root model's commit, so that commit is never counted.
        store.addEntityStoreListener(e -> commits++);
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
     * Makes the diagram current by wrapping it in a new view with a fresh CoordinateConverter,
     * then zeroes the counter so fixture commits are excluded.
     */
    private void open(UDiagram diagram) {
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        commits = 0;
    }

    /**
     * Selects the given presentations, if a view is open, then executes the command the factory
     * makes for the name. An argument follows '%', as in SetCompactDuration%MultiLine.
     */
    private void run(String name, UPresentation... selection) {
        if (view != null) {
            view.select(selection);
        }
        CommandExecutor.getInstance().execute(CommandFactory.createCommand(name));
    }

    @Test
    void compactDurationPatternIsSetOnTheOpenCompactTimingDiagram() {
        store.beginTransaction();
        UTimingDiagram timing = new SimpleTimingDiagram(store).createDiagram(root);
        // The duration pattern command is expected to act on this diagram because compact mode is
        // on.
        timing.setCompactMode(true);
        store.commitTransaction();
        open(timing);

        run("SetCompactDuration%MultiLine");

        assertEquals(1, commits);
        assertEquals(UTimingDiagram.DurationCompactPattern.MultiLine, timing.getDurationCompactPattern());
    }

    @Test
    void theSelectedStateLineBecomesContinuous() {
        store.beginTransaction();
        UTimingDiagram timing = new SimpleTimingDiagram(store).createDiagram(root);
        UStateInvariantImp state = new UStateInvariantImp();
        store.add(state);
        StateLinePresentation line = new StateLinePresentation();
        store.add(line);
        new SimpleDiagram(store, timing).addPresentation(line, state);
        store.commitTransaction();
        open(timing);

        // Selecting the presentation is enough; the command is expected to mark both the state
        // invariant and its line as continuous.
        run("SetContinuous", line);

        assertEquals(1, commits);
        assertTrue(state.isContinuous());
        assertTrue(line.isContinuous());
    }

    @Test
    void theArrowOfTheSelectedDataFlowIsChanged() {
        store.beginTransaction();
        UActivityDiagramImp dfd = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(dfd);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        dfd.setStateMachine(graph);
        // The activity diagram type plus the DeMarco notation make this a data flow diagram.
        new SimpleDiagram(store, dfd).setDiagramType("Activity Diagram");
        dfd.setDFDNotation("DeMarco");
        store.commitTransaction();
        open(dfd);
        ActionStatePresentation[] ends = new ActionStatePresentation[2];
        // Two 80 by 40 action states at x 0 and x 300, each added by its own creation command so
        // they become real diagram elements.
        for (int i = 0; i < 2; i++) {
            ends[i] = new ActionStatePresentation();
            ends[i].setLocation(new Pnt2d(300 * i, 100));
            ends[i].setSize(80, 40);
            CreateActionStateCommand state = new CreateActionStateCommand();
            state.setPresentation(ends[i]);
            state.setDiagram(dfd);
            CommandExecutor.getInstance().execute(state);
        }
        TransitionPresentation flow = new TransitionPresentation();
        CreateTransitionCommand create = new CreateTransitionCommand();
        create.setDiagram(dfd);
        create.setPresentation(flow);
        create.setSourcePresentation(ends[0]);
        create.setTargetPresentation(ends[1]);
        // The flow is created as a data flow with an end arrow, so the later change to both arrows
        // can be seen.
        create.setDataflow(true);
        create.setArrowType("endarrow");
        CommandExecutor.getInstance().execute(create);
        // Discards the commits of the creation commands so the arrow change is counted alone.
        commits = 0;

        // An action state is selected along with the flow; only the flow's arrow is checked, and
        // the change still takes one commit.
        run("SetDataFlowArrow%botharrow", flow, ends[0]);

        assertEquals(1, commits);
        // The arrow kind is kept as a tagged value on the flow's model element, not on its
        // presentation.
        assertEquals("botharrow",
                SimpleModelElement.getTaggedValue(flow.getModel(), "jude.dfd.arrow.type").getValue().getBody());
    }

    @Test
    void theSelectedSubtypeRelationshipBecomesConclusive() {
        store.beginTransaction();
        UDiagramImp er = new UDiagramImp();
        store.add(er);
        EREntity person = new SimpleEREntity(store).createEntity(root, "PERSON");
        EREntity staff = new SimpleEREntity(store).createEntity(root, "STAFF");
        ERSubtypeRelationship subtype = new SimpleERSubtypeRelationship(store)
                .createERSubtypeRelationship(person, staff);
        ERSubtypeRelationshipPresentation line = new ERSubtypeRelationshipPresentation();
        store.add(line);
        new SimpleDiagram(store, er).addPresentation(line, subtype);
        store.commitTransaction();
        open(er);

        // Each call commits once, giving the total of 2 checked at the end.
        run("SetSubtypeRelationshipType%isConclusive", line);
        assertTrue(subtype.isConclusive());

        run("SetSubtypeRelationshipType%isNotConclusive", line);
        assertFalse(subtype.isConclusive());
        assertEquals(2, commits);
    }

    @Test
    void aSubtypeRelationshipsMarkIsMovedToTheGivenPointInOneTransaction() {
        store.beginTransaction();
        ERSubtypeRelationshipPresentation line = new ERSubtypeRelationshipPresentation();
        store.add(line);
        JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation mark = new JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation();
        store.add(mark);
        // The mark label is held as the relationship line's rect; the move command repositions
        // this label.
        line.setRect(mark);
        store.commitTransaction();
        // Resets the counter so the fixture commit is not counted against the move.
        commits = 0;
        MoveSubtypeRelationshipCommand move = new MoveSubtypeRelationshipCommand();
        move.setSubtypeRelationship(line);
        move.setLocation(new Pnt2d(120, 80));

        // No diagram is opened here; the command is given its line directly and executed.
        CommandExecutor.getInstance().execute(move);

        // The mark's location becomes exactly the given point, with no offset.
        assertEquals(new Pnt2d(120, 80), mark.getLocation());
        assertEquals(1, commits);
    }

    @Test
    void theAliasIndicationIsKeptOnTheProjectModelAndRemovedWhenEmpty() {
        // No diagram is open, so run() selects nothing and the command acts on the project model.
        run("SetIndicateTypeForAlias%alias1");
        assertEquals("alias1",
                SimpleModelElement.getTaggedValue(root, "jude.multi_language.indicatory").getValue().getBody());

        // An empty argument after '%' removes the tagged value instead of storing an empty body.
        run("SetIndicateTypeForAlias%");
        assertNull(SimpleModelElement.getTaggedValue(root, "jude.multi_language.indicatory"));
        assertEquals(2, commits);
    }

    @Test
    void anEnclosingFragmentIsWidenedAroundItsGrownInnerFragment() {
        store.beginTransaction();
        UDiagramImp sequence = new UDiagramImp();
        store.add(sequence);
        CombinedFragmentPresentation outer = new CombinedFragmentPresentation();
        CombinedFragmentPresentation inner = new CombinedFragmentPresentation();
        // Both fragments are placed on the sequence diagram with no model element behind them.
        for (CombinedFragmentPresentation f : new CombinedFragmentPresentation[] {outer, inner}) {
            store.add(f);
            new SimpleDiagram(store, sequence).addPresentation(f, null);
        }
        outer.setLocation(new Pnt2d(0, 0));
        outer.setSize(200, 100);
        // Containment is set both ways: the inner fragment names its container, and the outer
        // lists it as a sub element.
        inner.setContainer(outer);
        outer.addSubElement(inner);
        inner.setLocation(new Pnt2d(20, 20));
        // The inner fragment reaches past the outer one: its right edge is 20 + 300 = 320, beyond
        // 200, and its bottom is 20 + 150 = 170, beyond 100.
        inner.setSize(300, 150);

        SetEnclosingCombinedFragmentsCommand command = new SetEnclosingCombinedFragmentsCommand();
        command.setCombinedFragment(outer);
        // Called directly inside the test's open transaction instead of through the executor, so
        // this test checks only the geometry.
        command.updateEnclosing(outer);
        store.commitTransaction();

        // The outer fragment grows to reach the inner one's far edges, 320 by 170 from its
        // unchanged origin, with no extra margin added.
        assertEquals(320, outer.getWidth());
        assertEquals(170, outer.getHeight());
        assertEquals(0, outer.getLocation().x);
    }
}
