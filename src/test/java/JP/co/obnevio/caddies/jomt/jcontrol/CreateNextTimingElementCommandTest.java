/*
 * Exercises the timing-diagram commands and checks the model and layout they leave behind. They
 * cover creating a sibling time unit, lifeline or state condition after or before a base,
 * switching compact view mode, resetting unit widths and tick labels, moving state lines and state
 * conditions, reordering lifelines, and creating timing messages and time constraints. setUp makes
 * a fresh store the current project and, in one transaction, builds a timing diagram with unit
 * width 40, a collaboration holding one interaction, and a 400 by 300 frame at the origin.
 * tearDown restores the application context, clears the selection and puts back the project,
 * manager and batch mode. Helpers build lifelines, time units and messages by running the creation
 * commands. openEditor installs a DiagramView as the current diagram for commands that act on the
 * editor's selection.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TimingTimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;

import java.util.Collections;
import java.util.List;

import unnamed.CoordinateConverter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateNextTimingElementCommandTest {

    /**
     * Backs the current project; setUp builds the diagram in it and tests count its commit
     * notifications.
     */
    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Incremented by listeners that tests add just before the command under test, so it counts
     * only that command's commits.
     */
    private int commits;

    /**
     * Its unit width of 40 is the step expected between neighbouring time units in the layout
     * checks.
     */
    private UTimingDiagram diagram;

    /**
     * Tests read the created time units from this frame's client list, in order.
     */
    private FramePresentation frame;

    /**
     * Restored in tearDown because openEditor replaces the application context.
     */
    private ApplicationContext savedContext;

    /**
     * Returned by the anonymous context that openEditor installs, read at call time.
     */
    private DiagramView view;

    @BeforeEach
    void setUp() {
        // Saved before any test can call openEditor, which overwrites the context.
        savedContext = AppContext.applicationContext;
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The new project wraps the empty store, so every command runs against this test's model.
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        diagram = new SimpleTimingDiagram(store).createDiagram(root);
        // With width 40, a unit inserted after a base sits at the base's x plus 40, and the units
        // behind it shift right by 40.
        diagram.setUnitWidth(40);
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        // The interaction is the one timing messages are expected to join; one test checks this
        // through getInteractions().get(0).
        collaboration.addInteraction(interaction);
        diagram.setCollaboration(collaboration);
        frame = new FramePresentation();
        store.add(frame);
        // The frame is placed and sized before being added to the diagram with a null model.
        frame.setLocation(new Pnt2d(0, 0));
        frame.setSize(400, 300);
        new SimpleDiagram(store, diagram).addPresentation(frame, null);
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        // SelectionManager is a shared instance, and one test fills its selection, so it is
        // cleared here for the next test.
        SelectionManager.getInstance().setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Runs CreateLifelineCommand linked after the diagram's current last lifeline and returns the
     * new last one; each call appends exactly one lifeline.
     */
    private ILifelinePresentation addLifeline() {
        CreateLifelineCommand cmd = new CreateLifelineCommand();
        cmd.setTimingDiagram(diagram);
        cmd.setPreviousLifeline(diagram.getLastLifelinePresentation());
        CommandExecutor.getInstance().execute(cmd);
        return diagram.getLastLifelinePresentation();
    }

    @Test
    void nextTimeUnitIsInsertedRightOfTheBaseAndTheFollowingUnitMovesOn() {
        // Two time units give the base a follower, so the test can check both the insertion and
        // the shift.
        for (int i = 0; i < 2; i++) {
            CreateTimeUnitCommand unit = new CreateTimeUnitCommand();
            unit.setTimingDiagram(diagram);
            CommandExecutor.getInstance().execute(unit);
        }
        // The list is read again after the command without being fetched anew, so the assertions
        // rely on it reflecting the inserted unit.
        List units = frame.getClients();
        ITimeUnitPresentation base = (ITimeUnitPresentation) units.get(0);
        ITimeUnitPresentation following = (ITimeUnitPresentation) units.get(1);
        // Index and x are recorded before the command so the shifts can be measured against them.
        int baseIndex = base.getIndex();
        double followingX = following.getMinX();
        store.addEntityStoreListener(e -> commits++);

        // The factory returns a CreateBrotherTimeUnitCommand for this name, and the base is set on
        // it before it runs.
        CreateBrotherTimeUnitCommand cmd =
            (CreateBrotherTimeUnitCommand) CommandFactory.createCommand("CreateNextTimeUnit");
        cmd.setBaseTimeUnit(base);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        assertEquals(3, units.size());
        assertSame(base, units.get(0));
        assertSame(following, units.get(2));
        ITimeUnitPresentation created = (ITimeUnitPresentation) units.get(1);
        // Worked example: a base at index i and x b gets a new unit at index i+1 and x b+40, while
        // the old follower moves from i+1 to i+2 and 40 further right.
        assertEquals(baseIndex + 1, created.getIndex());
        assertEquals(base.getMinX() + 40, created.getMinX());
        assertEquals(base.getMinY(), created.getMinY());
        assertEquals(baseIndex + 2, following.getIndex());
        assertEquals(followingX + 40, following.getMinX());
        assertSame(diagram, created.getDiagram());
    }

    @Test
    void nextLifelineIsLinkedBetweenTheBaseAndItsFollower() {
        // Two lifelines linked first to second, so a lifeline inserted after the first must land
        // between them.
        ILifelinePresentation first = addLifeline();
        ILifelinePresentation second = addLifeline();
        store.addEntityStoreListener(e -> commits++);

        CreateBrotherLifelineCommand cmd =
            (CreateBrotherLifelineCommand) CommandFactory.createCommand("CreateNextLifeline");
        cmd.setBaseLifeline(first);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        ILifelinePresentation created = first.getNext();
        assertNotSame(second, created);
        assertSame(second, created.getNext());
        assertSame(diagram, created.getDiagram());
    }

    @Test
    void nextStateConditionIsPlacedRightAfterTheBaseAmongTheRolesConstraints() {
        // The first lifeline is only there so the one under test is not alone on the diagram.
        addLifeline();
        ILifelinePresentation lifeline = addLifeline();
        // After this command the role holds at least two constraints; the first serves as base and
        // the second must end up at index 2.
        CreateStateConditionCommand another = new CreateStateConditionCommand();
        another.setLifelinePresentation(lifeline);
        CommandExecutor.getInstance().execute(another);
        UClassifierRole role = lifeline.getClassifierRole();
        UConstraint base = (UConstraint) role.getConstraints().get(0);
        UConstraint last = (UConstraint) role.getConstraints().get(1);
        store.addEntityStoreListener(e -> commits++);

        CreateBrotherStateConditionCommand cmd = (CreateBrotherStateConditionCommand)
            CommandFactory.createCommand("CreateNextStateCondition");
        // The base is chosen by its label, which is the constraint's first presentation.
        cmd.setBaseStateCondition((LabelPresentation) base.getPresentations().get(0));
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        List constraints = role.getConstraints();
        assertEquals(3, constraints.size());
        assertSame(base, constraints.get(0));
        assertSame(last, constraints.get(2));
        // the labels stand down the lifeline's state condition block in that order, each sized to
        // its name and in front of the lifeline
        double y = lifeline.getMinY() - 20;
        for (Object label : lifeline.getStateConditionPresentations()) {
            LabelPresentation condition = (LabelPresentation) label;
            // Each label starts at the block's x plus LABEL_MARGIN.
            assertEquals(lifeline.getStateConditionBlockBoundsRect().x + LabelPresentation.LABEL_MARGIN,
                condition.getMinX());
            assertTrue(condition.getMinY() > y);
            y = condition.getMinY();
            assertEquals(condition.getDefaultWidth(), condition.getWidth());
            assertTrue(condition.getDepth() < lifeline.getDepth());
        }
    }

    @Test
    void previousTimeUnitTakesTheBasesPlaceAndPushesTheBaseOn() {
        for (int i = 0; i < 2; i++) {
            // Two units are made, and the second is used as base so a unit stands before it.
            CreateTimeUnitCommand unit = new CreateTimeUnitCommand();
            unit.setTimingDiagram(diagram);
            CommandExecutor.getInstance().execute(unit);
        }
        List units = frame.getClients();
        ITimeUnitPresentation first = (ITimeUnitPresentation) units.get(0);
        ITimeUnitPresentation base = (ITimeUnitPresentation) units.get(1);
        int baseIndex = base.getIndex();
        double baseX = base.getMinX();
        store.addEntityStoreListener(e -> commits++);

        CreateBrotherTimeUnitCommand cmd =
            (CreateBrotherTimeUnitCommand) CommandFactory.createCommand("CreatePreviousTimeUnit");
        cmd.setBaseTimeUnit(base);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        assertEquals(3, units.size());
        assertSame(first, units.get(0));
        assertSame(base, units.get(2));
        ITimeUnitPresentation created = (ITimeUnitPresentation) units.get(1);
        // Worked example: a base at index i and x b gives up both to the new unit, then moves to
        // index i+1 and x b+40.
        assertEquals(baseIndex, created.getIndex());
        assertEquals(baseX, created.getMinX());
        assertEquals(base.getMinY(), created.getMinY());
        assertEquals(baseIndex + 1, base.getIndex());
        assertEquals(baseX + 40, base.getMinX());
    }

    @Test
    void previousLifelineIsLinkedBetweenTheBaseAndItsPredecessor() {
        // The base is the second lifeline, so the new one must be linked between first and second
        // in both directions.
        ILifelinePresentation first = addLifeline();
        ILifelinePresentation second = addLifeline();
        store.addEntityStoreListener(e -> commits++);

        CreateBrotherLifelineCommand cmd =
            (CreateBrotherLifelineCommand) CommandFactory.createCommand("CreatePreviousLifeline");
        cmd.setBaseLifeline(second);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        ILifelinePresentation created = first.getNext();
        assertNotSame(second, created);
        assertSame(second, created.getNext());
        assertSame(created, second.getPrevious());
    }

    @Test
    void previousStateConditionIsPlacedRightBeforeTheBaseAmongTheRolesConstraints() {
        ILifelinePresentation lifeline = addLifeline();
        CreateStateConditionCommand another = new CreateStateConditionCommand();
        another.setLifelinePresentation(lifeline);
        CommandExecutor.getInstance().execute(another);
        UClassifierRole role = lifeline.getClassifierRole();
        // The first constraint is kept in front, and the second is the base that must be pushed to
        // index 2.
        UConstraint first = (UConstraint) role.getConstraints().get(0);
        UConstraint base = (UConstraint) role.getConstraints().get(1);
        store.addEntityStoreListener(e -> commits++);

        CreateBrotherStateConditionCommand cmd = (CreateBrotherStateConditionCommand)
            CommandFactory.createCommand("CreatePreviousStateCondition");
        cmd.setBaseStateCondition((LabelPresentation) base.getPresentations().get(0));
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        List constraints = role.getConstraints();
        assertEquals(3, constraints.size());
        assertSame(first, constraints.get(0));
        assertSame(base, constraints.get(2));
    }

    /** 時間単位三つと、状態条件二つのライフライン。状態線はみな最初の状態条件にあります。 */
    private ILifelinePresentation timeline() {
        // The units are made before the lifeline; later tests read three of the lifeline's state
        // lines, at indices 0 to 2.
        for (int i = 0; i < 3; i++) {
            CreateTimeUnitCommand unit = new CreateTimeUnitCommand();
            unit.setTimingDiagram(diagram);
            CommandExecutor.getInstance().execute(unit);
        }
        ILifelinePresentation lifeline = addLifeline();
        CreateStateConditionCommand another = new CreateStateConditionCommand();
        another.setLifelinePresentation(lifeline);
        CommandExecutor.getInstance().execute(another);
        return lifeline;
    }

    /**
     * Casts the state line's model to a state invariant and returns its invariant constraint, the
     * state condition the line currently sits on.
     */
    private UConstraint invariantOf(Object stateLine) {
        return ((UStateInvariant) ((IStateLinePresentation) stateLine).getModel()).getInvariant();
    }

    /** 図エディタでこの図を開き、今の図にします。 */
    private DiagramView openEditor() {
        // The view factory is set before the DiagramView is constructed.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // The anonymous context returns the view field, so commands that ask for the current
        // diagram view get this editor.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        return view;
    }

    @Test
    void compactViewIsSwitchedOnForTheDiagramInTheEditor() {
        openEditor();

        // The text after the percent sign is part of the name passed to the factory; after one run
        // the diagram must be in compact mode.
        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("ChangeTimingDiagramViewModeFromEditor%compact"));

        assertTrue(diagram.isCompactMode());
    }

    @Test
    void viewModeFlipsForTheTimingDiagramSelectedInTheProjectView() {
        // No editor is opened here; the command gets the diagram from the shared selection, which
        // tearDown clears.
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(diagram));

        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("ChangeTimingDiagramViewModeFromProjectView"));

        assertTrue(diagram.isCompactMode());
    }

    @Test
    void timeUnitWidthsAreResetToTheDiagramsUnitWidthSideBySide() {
        timeline();
        List units = diagram.getTimeUnitPresentations();
        ITimeUnitPresentation first = (ITimeUnitPresentation) units.get(0);
        // The first unit is widened to 100 in its own transaction so the reset has something to
        // undo.
        store.beginTransaction();
        first.setWidth(100);
        store.commitTransaction();
        openEditor();

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetTimeUnitWidth"));

        // After the reset the first unit is back to 40 wide, and the second starts 40 to its
        // right, side by side again.
        assertEquals(40, first.getWidth());
        assertEquals(first.getMinX() + 40, ((ITimeUnitPresentation) units.get(1)).getMinX());
    }

    @Test
    void tickLabelsCountOnFromTheFirstUnitsValueOnEveryNthUnit() {
        timeline();
        List units = diagram.getTimeUnitPresentations();
        store.beginTransaction();
        // The increment 0.5, a label on every 2nd unit and a first label of "3" set the inputs for
        // the reset.
        diagram.setIncrement(0.5);
        StyleSupport.setValueWithSetChanged(diagram, "timing_diagram.set_label_for_every_time_unit.count", "2");
        ((ITimeUnitPresentation) units.get(0)).getModel().setNameString("3");
        store.commitTransaction();
        openEditor();

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetTickTimeValue"));

        // Traced: unit 0 keeps "3", unit 1 is skipped and left empty, and unit 2 gets 3 + 2 × 0.5
        // = 4, shown as "4" with no decimal part.
        assertEquals("3", ((ITimeUnitPresentation) units.get(0)).getModel().getNameString());
        assertEquals("", ((ITimeUnitPresentation) units.get(1)).getModel().getNameString());
        assertEquals("4", ((ITimeUnitPresentation) units.get(2)).getModel().getNameString());
    }

    @Test
    void stateLinesDroppedOnAStateConditionLabelTakeThatCondition() {
        ILifelinePresentation lifeline = timeline();
        List lines = lifeline.getStateLinePresentations();
        UConstraint second = (UConstraint) lifeline.getClassifierRole().getConstraints().get(1);
        MoveStateLineCommand cmd = new MoveStateLineCommand();
        // Only the first two state lines are moved, so the third shows what happens to a line left
        // out.
        cmd.setStateLines(lines.subList(0, 2));
        cmd.setLabelPresentation((LabelPresentation) second.getPresentations().get(0));

        CommandExecutor.getInstance().execute(cmd);

        assertSame(second, invariantOf(lines.get(0)));
        assertSame(second, invariantOf(lines.get(1)));
        assertNotSame(second, invariantOf(lines.get(2)));
    }

    @Test
    void aVerticalStateLineDraggedRightCarriesItsConditionOverTheUnitsPassed() {
        ILifelinePresentation lifeline = timeline();
        List lines = lifeline.getStateLinePresentations();
        UConstraint second = (UConstraint) lifeline.getClassifierRole().getConstraints().get(1);
        // The first state line is put on the second condition beforehand, so the drag has a
        // condition to carry.
        store.beginTransaction();
        new SimpleStateInvariant(store, (UStateInvariant) ((IStateLinePresentation) lines.get(0)).getModel())
            .setInvariant(second);
        store.commitTransaction();
        MoveVerticalStateLineCommand cmd = new MoveVerticalStateLineCommand();
        cmd.setStateLinePresentation((IStateLinePresentation) lines.get(0));
        // The drag target is the unit at index 2: the line passed on the way takes the condition,
        // while the line at the target keeps its own.
        cmd.setTimeUnitPresentation((ITimeUnitPresentation) diagram.getTimeUnitPresentations().get(2));

        CommandExecutor.getInstance().execute(cmd);

        assertSame(second, invariantOf(lines.get(1)));
        assertNotSame(second, invariantOf(lines.get(2)));
    }

    @Test
    void moveDownInTheEditorPutsTheSelectedStateConditionAfterTheNextOne() {
        ILifelinePresentation lifeline = timeline();
        List constraints = lifeline.getClassifierRole().getConstraints();
        UConstraint first = (UConstraint) constraints.get(0);
        UConstraint second = (UConstraint) constraints.get(1);
        // The first condition's label is selected in a freshly opened editor, which the move
        // command acts on.
        openEditor().selectPresentation((LabelPresentation) first.getPresentations().get(0));

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DgmEditorMoveDown"));

        constraints = lifeline.getClassifierRole().getConstraints();
        // The move only swaps the two constraints; the count stays two, and the moved one still
        // constrains the role.
        assertEquals(2, constraints.size());
        assertSame(second, constraints.get(0));
        assertSame(first, constraints.get(1));
        assertSame(lifeline.getClassifierRole(), first.getConstrainedElements().get(0));
    }

    @Test
    void moveUpAndDownInTheEditorMoveTheSelectedLifelineOnePlace() {
        ILifelinePresentation a = addLifeline();
        ILifelinePresentation b = addLifeline();
        ILifelinePresentation c = addLifeline();
        DiagramView editor = openEditor();
        editor.selectPresentation(c);

        // Traced: with a, b, c, moving c up gives a, c, b; then moving a down gives c, a, b.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DgmEditorMoveUp"));
        assertEquals(List.of(a, c, b), diagram.getLifelinePresentations());

        editor.selectPresentation(a);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DgmEditorMoveDown"));
        assertEquals(List.of(c, a, b), diagram.getLifelinePresentations());
    }

    private TimingMessagePresentation messageBetweenTwoLifelines() {
        // Builds one time unit, then two lifelines, and joins the first state line of each with a
        // message through the factory-created command.
        CreateTimeUnitCommand unit = new CreateTimeUnitCommand();
        unit.setTimingDiagram(diagram);
        CommandExecutor.getInstance().execute(unit);
        IStateLinePresentation from = (IStateLinePresentation) addLifeline().getStateLinePresentations().get(0);
        IStateLinePresentation to = (IStateLinePresentation) addLifeline().getStateLinePresentations().get(0);
        // The test creates the presentation and hands it to the command, then returns it for the
        // assertions to inspect.
        TimingMessagePresentation message = new TimingMessagePresentation();
        CreateTimingMessageCommand cmd =
            (CreateTimingMessageCommand) CommandFactory.createCommand("CreateTimingMessage");
        cmd.setTimingDiagram(diagram);
        cmd.setSourcePresentation(from);
        cmd.setTargetPresentation(to);
        cmd.setTimingMessagePresentation(message);
        CommandExecutor.getInstance().execute(cmd);
        return message;
    }

    @Test
    void timingMessageJoinsTheRolesOfTheTwoStateLinesInTheInteraction() {
        // Added before the helper, so it counts the commits of all four commands the helper runs:
        // one time unit, two lifelines and the message. The expected 4 means one commit per
        // command.
        store.addEntityStoreListener(e -> commits++);
        TimingMessagePresentation presentation = messageBetweenTwoLifelines();

        UMessage message = presentation.getMessage();
        ILifelinePresentation from = (ILifelinePresentation) diagram.getLifelinePresentations().get(0);
        ILifelinePresentation to = (ILifelinePresentation) diagram.getLifelinePresentations().get(1);
        assertSame(from.getClassifierRole(), message.getSender());
        assertSame(to.getClassifierRole(), message.getReceiver());
        assertSame(diagram.getCollaboration().getInteractions().get(0), message.getInteraction());
        assertSame(diagram, presentation.getDiagram());
        assertSame(to.getStateLinePresentations().get(0), presentation.getTargetPresentation());
        assertEquals(4, commits);
    }

    @Test
    void timeConstraintOnAMessageEndConstrainsTheMessageInTheRoleAtThatEnd() {
        TimingMessagePresentation message = messageBetweenTwoLifelines();
        TimingTimeConstraintPresentation constraint = new TimingTimeConstraintPresentation();
        CreateTimingTimeConstraintCommand cmd = (CreateTimingTimeConstraintCommand)
            CommandFactory.createCommand("CreateTimingTimeConstraint");
        cmd.setAnchorPresentation(message);
        // Server index 1 picks the message's receiving end, so the constraint is expected in the
        // role of the second lifeline.
        cmd.setServerIndex(1);
        cmd.setLocation(new Pnt2d(60, 80));
        cmd.setTimeConstraintPresentation(constraint);
        CommandExecutor.getInstance().execute(cmd);

        UConstraint created = (UConstraint) constraint.getModel();
        // The new constraint gets the default name "t", and it becomes the message's only
        // constraint.
        assertEquals("t", created.getNameString());
        assertEquals(List.of(created), message.getMessage().getConstraints());
        ILifelinePresentation to = (ILifelinePresentation) diagram.getLifelinePresentations().get(1);
        assertSame(to.getClassifierRole(), created.getNamespace());
        // The constraint presentation becomes a client of the message presentation and keeps the
        // server index it was given.
        assertTrue(message.getClients().contains(constraint));
        assertEquals(1, constraint.getServerIndex());
        assertSame(diagram, constraint.getDiagram());
    }
}
