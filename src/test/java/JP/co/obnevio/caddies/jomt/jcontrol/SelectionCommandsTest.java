/*
 * Drives editing commands that act on a selection through CommandExecutor, against a one-diagram
 * project built in setUp, then checks positions, sizes, flags and ordering. setUp puts the store
 * in the current project, a class diagram under the root model and a DiagramView on it. It
 * installs an ApplicationContext whose current diagram view is the view field, read at call time,
 * so a test can swap the view before running a command. A store listener counts change events, and
 * tests that reset the count to zero then check that a command made exactly one transaction. The
 * helpers box, attach and useCase add presentations and must run inside a transaction the test has
 * opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActivityParameterNodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.OutputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.BarManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jviewElement.AbstractDiagramElement;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import JP.co.obnevio.caddies.jomt.jview.AlignSizeDialog;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import unnamed.SwingFrameFacade;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import unnamed.CoordinateConverter;

/**
 * Commands that work on the current diagram's selection (or the project tree's), run through the
 * CommandExecutor.
 */
class SelectionCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private UModel root;

    private UDiagramImp diagram;

    private SimpleDiagram simple;

    private DiagramView view;

    /**
     * Store change events since setUp added the listener. Tests set it to 0 just before the
     * command they measure.
     */
    private int changes;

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
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();

        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        diagram = new UDiagramImp();
        store.add(diagram);
        simple = new SimpleDiagram(store, diagram);
        // A class diagram, which the return-message test relies on to show the command leaving the
        // setting alone.
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        store.commitTransaction();

        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Returns the view field, not a value captured here, so reassigning view in a test changes
        // the diagram view that commands act on. A new BarManager is handed out on each call.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }

            @Override
            public BarManager getMenuManager() {
                return new BarManager();
            }
        };
        store.addEntityStoreListener(e -> changes++);
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
        // The delete test puts a tree selection into this shared manager, and clearing it keeps
        // that selection from reaching later tests.
        SelectionManager.getInstance().setSelectedObjects(null);
    }

    /**
     * Adds the presentation to the store and the diagram and shows model on it (null for plain
     * boxes). It places the top-left corner at (x, y) and makes the box 20 wide and 10 high. The
     * caller must have a transaction open.
     */
    private <T extends RectPresentation> T box(T box, UClassifier model, double x, double y) {
        store.add(box);
        simple.addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setSize(20, 10);
        return box;
    }

    @Test
    void leftAndEvenAlignsTheLeftEdgesAndSpacesTheBoxesInOneTransaction() {
        store.beginTransaction();
        RectPresentation a = box(new RectPresentation(), null, 40, 0);
        RectPresentation b = box(new RectPresentation(), null, 10, 30);
        RectPresentation c = box(new RectPresentation(), null, 70, 100);
        store.commitTransaction();
        view.select(new UPresentation[] { a, b, c });
        // Reset after the setup commit so only the command's events count; 1 means the whole
        // alignment ran as one transaction.
        changes = 0;

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignLeftAndEven"));

        assertFalse(store.isInTransaction());
        assertEquals(1, changes);
        // The leftmost edge is b's at x 10, so every box moves to x 10.
        assertEquals(10, a.getLocation().x);
        assertEquals(10, b.getLocation().x);
        assertEquals(10, c.getLocation().x);
        // top 0 and bottom 110 stay; the two gaps (20 and 60) become 40 each
        assertEquals(0, a.getLocation().y);
        assertEquals(50, b.getLocation().y);
        assertEquals(100, c.getLocation().y);
    }

    /** Three 20x10 boxes at (40,0), (10,30), (70,100), selected in the view. */
    private RectPresentation[] selectThreeBoxes() {
        // Opens and commits its own transaction, so callers must not already have one open.
        store.beginTransaction();
        RectPresentation[] boxes = { box(new RectPresentation(), null, 40, 0),
            box(new RectPresentation(), null, 10, 30), box(new RectPresentation(), null, 70, 100) };
        store.commitTransaction();
        view.select(boxes);
        return boxes;
    }

    /**
     * xy holds x then y for each box in turn, so box i must be at (xy[2i], xy[2i+1]).
     */
    private void assertLocations(RectPresentation[] boxes, double... xy) {
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(xy[2 * i], boxes[i].getLocation().x, "x of box " + i);
            assertEquals(xy[2 * i + 1], boxes[i].getLocation().y, "y of box " + i);
        }
    }

    @Test
    void rightAndEvenAlignsTheRightEdgesAndSpacesTheBoxes() {
        RectPresentation[] boxes = selectThreeBoxes();
        changes = 0;
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignRightAndEven"));
        assertEquals(1, changes);
        // The rightmost right edge is c's at 70 + 20 = 90, so each left edge becomes 90 - 20 = 70.
        // The y spacing is the same as for left and even.
        assertLocations(boxes, 70, 0, 70, 50, 70, 100);
    }

    @Test
    void verticalCenterAndEvenCentresTheBoxesOnOneVerticalLine() {
        RectPresentation[] boxes = selectThreeBoxes();
        // Each box is 20 wide, so a centre of 50 puts each left edge at 50 - 10 = 40. The y
        // spacing is as for left and even.
        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("AlignVerticalCenterAndEven"));
        // the boxes span x 10..90: centre 50
        assertLocations(boxes, 40, 0, 40, 50, 40, 100);
    }

    @Test
    void topAndEvenAlignsTheTopsAndSpacesTheBoxesAlongX() {
        // Sorted by x the boxes are b, a, c. Total width 60 in a span of 80 leaves two gaps of 10,
        // so b is at 10, a at 40 and c at 70, the same x as before. Every top goes to the highest
        // one, y 0.
        RectPresentation[] boxes = selectThreeBoxes();
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignTopAndEven"));
        // left 10 and right 90 stay; gaps of (80 - 60) / 2
        assertLocations(boxes, 40, 0, 10, 0, 70, 0);
    }

    @Test
    void horizontalCenterAndEvenCentresTheBoxesOnOneHorizontalLine() {
        // Each box is 10 high, so a centre of 55 puts each top at 55 - 5 = 50. The x spacing is as
        // for top and even, so x stays.
        RectPresentation[] boxes = selectThreeBoxes();
        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("AlignHorizontalCenterAndEven"));
        // the boxes span y 0..110: centre 55
        assertLocations(boxes, 40, 50, 10, 50, 70, 50);
    }

    @Test
    void bottomAlignsTheBottomEdgesOnTheLowest() {
        RectPresentation[] boxes = selectThreeBoxes();
        // The lowest bottom is c's at 100 + 10 = 110, so each top becomes 110 - 10 = 100. x is
        // left alone.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignBottom"));
        assertLocations(boxes, 40, 100, 10, 100, 70, 100);
    }

    @Test
    void selectAllTakesTheBoxesAtFractionalPositionsToo() {
        store.beginTransaction();
        // A box at a fractional position must still be picked up by select all.
        box(new RectPresentation(), null, 10.5, 20.5);
        box(new RectPresentation(), null, 60, 70);
        store.commitTransaction();

        // Called directly on the view, not through the executor.
        SelectAllCommand.selectAllInDiagram(view);

        assertEquals(2, view.getSelectedPresentations().length);
    }

    @Test
    void widthAndHeightTakeTheLargestOfTheSelectedClassBoxes() {
        store.beginTransaction();
        ClassifierPresentation a = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "A"), 0, 0);
        ClassifierPresentation b = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "B"), 0, 100);
        // Auto resize is off, so the sizes set below stay as given.
        a.setAutoResize(false);
        b.setAutoResize(false);
        a.setSize(150, 60);
        b.setSize(90, 140);
        store.commitTransaction();
        view.select(new UPresentation[] { a, b });

        // Width: the larger of 150 and 90 goes to b. Heights stay, so b keeps 140 and a keeps 60.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignWidth"));
        assertFalse(store.isInTransaction());
        assertEquals(150, b.getWidth());
        assertEquals(140, b.getHeight());
        assertEquals(60, a.getHeight());

        // Height: the larger of 60 and 140 goes to a, which keeps its width of 150.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignHeight"));
        assertEquals(140, a.getHeight());
        assertEquals(150, a.getWidth());
    }

    @Test
    void autoResizeIsSetOnAllSelectedBoxesAndTurnedOverOnASingleOne() {
        store.beginTransaction();
        ClassifierPresentation a = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "A"), 0, 0);
        ClassifierPresentation b = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "B"), 0, 100);
        b.setAutoResize(false);
        store.commitTransaction();
        view.select(new UPresentation[] { a, b });

        // a is on and b is off; with this mixed selection both end up off.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ChangeAutoResizeMode%false"));
        assertFalse(store.isInTransaction());
        assertFalse(a.getAutoResize());
        assertFalse(b.getAutoResize());

        view.select(new UPresentation[] { b });
        // With only b selected, and b already off, the same command turns it on and leaves a
        // alone.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ChangeAutoResizeMode%false"));
        assertTrue(b.getAutoResize());
        assertFalse(a.getAutoResize());
    }

    @Test
    void bothSizesAreTakenFromTheSizeDialog() throws Exception {
        store.beginTransaction();
        ClassifierPresentation a = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "A"), 0, 0);
        ClassifierPresentation b = box(new ClassifierPresentation(),
            new SimpleClassifier(store).createClassifier(root, "B"), 0, 100);
        store.commitTransaction();
        view.select(new UPresentation[] { a, b });
        // A JFrame wrapped as the main frame gives the size dialog a window to belong to. The view
        // component is null, so no diagram canvas is built.
        JFrame frame = new JFrame();
        ManagementView main = new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }
        };
        main.addComponent(new SwingFrameFacade(frame));
        AppContext.applicationContext.setMainFrame(main);
        // Fires every 100 ms on the event thread to look for the dialog.
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a hide that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // seen counts ticks on which the dialog was showing. Because of the
                // post-increment, the answer comes on the second such tick, not the first.
                if (w instanceof AlignSizeDialog && w.isShowing() && seen[0]++ > 0) {
                    timer.stop();
                    List spinners = new ArrayList();
                    // Spinners are in component order: the first gets the width 150, the second
                    // the height 140.
                    collect(w, JSpinner.class, spinners);
                    ((JSpinner) spinners.get(0)).setValue(150.0);
                    ((JSpinner) spinners.get(1)).setValue(140.0);
                    List buttons = new ArrayList();
                    collect(w, JButton.class, buttons);
                    // the first button with a text is OK (the spinners' arrows have none)
                    buttons.stream().filter(o -> !((JButton) o).getText().isEmpty()).findFirst()
                        .ifPresent(o -> ((JButton) o).doClick());
                }
            }
        });
        timer.start();

        // Runs on the event thread, where the modal dialog blocks until the timer clicks OK.
        SwingUtilities.invokeAndWait(() ->
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("AlignBoth")));
        frame.dispose();

        assertFalse(store.isInTransaction());
        for (ClassifierPresentation box : List.of(a, b)) {
            assertEquals(150, box.getWidth());
            assertEquals(140, box.getHeight());
            // Taking sizes from the dialog also turns auto resize off on both boxes.
            assertFalse(box.getAutoResize());
        }
    }

    /**
     * Depth-first walk that adds every descendant of the given type to found. A child is checked
     * before its own children are searched, so outer matches come before inner ones and siblings
     * keep their component order.
     */
    private static void collect(Container c, Class type, List found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    /**
     * Adds node at (x, y) through box, which first makes it 20x10, then resizes it to 10x10.
     * addServer links the node to owner, the action or frame it belongs to.
     */
    private <T extends LabelPresentation> T attach(T node, LabelPresentation owner, double x, double y) {
        box(node, null, x, y).setSize(10, 10);
        node.addServer(owner);
        return node;
    }

    @Test
    void pinsAreStackedOutsideTheLeftAndRightEdgesAndKeptOnTheDiagram() {
        store.beginTransaction();
        // The action spans x 5..205 and y 100..200.
        LabelPresentation action = box(new LabelPresentation(), null, 5, 100);
        action.setSize(200, 100);
        InputPinPresentation in = attach(new InputPinPresentation(), action, 100, 95);
        OutputPinPresentation out = attach(new OutputPinPresentation(), action, 150, 195);
        store.commitTransaction();
        view.select(new UPresentation[] { in, out });

        // The input pin goes to the left edge and the output pin to the right edge, which is at 5
        // + 200 = 205.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AutoAlignPin%vertical"));

        assertFalse(store.isInTransaction());
        // the input pin goes left of x 5, to -5, and is brought back onto the diagram at 0
        assertEquals(new Pnt2d(0, 115), in.getLocation());
        assertEquals(new Pnt2d(205, 115), out.getLocation());
    }

    @Test
    void parameterNodesOfTheFrameAreSpacedEvenlyWhenNothingIsSelected() {
        store.beginTransaction();
        // The frame spans y 0..200 and has two 10x10 nodes on its left side.
        FramePresentation frame = box(new FramePresentation(), null, 0, 0);
        frame.setSize(300, 200);
        ActivityParameterNodePresentation a = attach(new ActivityParameterNodePresentation(), frame, -5, 20);
        ActivityParameterNodePresentation b = attach(new ActivityParameterNodePresentation(), frame, -5, 40);
        store.commitTransaction();

        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("AutoAlignActivityParameter%even"));

        assertFalse(store.isInTransaction());
        // (200 - 2 * 10) / 3 = 60 between the nodes and the frame's corners
        assertEquals(60, a.getLocation().y);
        // b's top is 60 + 10 + 60 = 130.
        assertEquals(130, b.getLocation().y);
        // a ends at x 0, the frame's left edge.
        assertEquals(0, a.getLocation().x);
    }

    @Test
    void adjustSpaceMovesTheTargetsAndPutsTheOtherLinesBackOnTheirInnerPoints() {
        RectPresentation[] boxes = selectThreeBoxes();
        PathPresentation line = new PathPresentation();
        store.beginTransaction();
        store.add(line);
        simple.addPresentation(line, null);
        // The line's own points before the command; it does not keep them.
        line.setPoints(new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(10, 10) });
        store.commitTransaction();

        AdjustSpaceCommand adjust = (AdjustSpaceCommand) CommandFactory.createCommand("AdjustSpace");
        // Start point and offset define the move. The targets move by (25, 5), and boxes[1], which
        // is not a target, stays where it is.
        adjust.setStartPoint(new Pnt2d(35, 0));
        adjust.setMoveOffset(new Vec2d(25, 5));
        adjust.setTargets(List.of(boxes[0], boxes[2]));
        // Four points are given for the line. After the command the line holds only the two inner
        // ones, (15, 5) and (15, 40).
        adjust.setPathPoints(Map.of(line, new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(15, 5),
            new Pnt2d(15, 40), new Pnt2d(60, 40) }));
        CommandExecutor.getInstance().execute(adjust);

        assertFalse(store.isInTransaction());
        // (40, 0) and (70, 100) plus (25, 5) give (65, 5) and (95, 105).
        assertLocations(boxes, 65, 5, 10, 30, 95, 105);
        assertEquals(List.of(new Pnt2d(15, 5), new Pnt2d(15, 40)), List.of(line.getPoints()));
    }

    @Test
    void structureSpaceMovesNoLineButPutsTheSelectedOnesBackOnTheirInnerPoints() {
        RectPresentation[] boxes = selectThreeBoxes();
        PathPresentation line = new PathPresentation();
        store.beginTransaction();
        store.add(line);
        simple.addPresentation(line, null);
        line.setPoints(new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(10, 10) });
        store.commitTransaction();

        // The same command class, by its structure-diagram name. Here the line is a target, yet it
        // is not moved, only set to its inner points.
        AdjustSpaceCommand adjust =
            (AdjustSpaceCommand) CommandFactory.createCommand("AdjustStructureDiagramSpace");
        adjust.setStartPoint(new Pnt2d(35, 0));
        adjust.setMoveOffset(new Vec2d(25, 0));
        adjust.setTargets(List.of(boxes[0], line));
        adjust.setPathPoints(Map.of(line, new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(15, 5),
            new Pnt2d(15, 40), new Pnt2d(60, 40) }));
        CommandExecutor.getInstance().execute(adjust);

        assertFalse(store.isInTransaction());
        // 40 + 25 = 65.
        assertEquals(65, boxes[0].getLocation().x);
        assertEquals(List.of(new Pnt2d(15, 5), new Pnt2d(15, 40)), List.of(line.getPoints()));
    }

    /**
     * Creates a named use case owned by root, plus an oval showing it at (0, y). It must be called
     * inside a transaction.
     */
    private UseCasePresentation useCase(String name, double y) {
        UUseCaseImp useCase = new UUseCaseImp();
        useCase.setNameString(name);
        store.add(useCase);
        new SimpleModel(store).setNamespace(root, useCase);
        UseCasePresentation oval = new UseCasePresentation();
        store.add(oval);
        simple.addPresentation(oval, useCase);
        oval.setLocation(new Pnt2d(0, y));
        return oval;
    }

    @Test
    void includesOfTheSelectedUseCaseFollowTheHeightOfTheirBasesOnTheDiagram() {
        store.beginTransaction();
        UseCasePresentation login = useCase("Login", 100);
        UUseCase addition = (UUseCase) login.getModel();
        // Order at y 200 and Pay at y 50 both include Login.
        UInclude fromOrder = new SimpleInclude(store).createInclude(
            (UUseCase) useCase("Order", 200).getModel(), addition);
        UInclude fromPay = new SimpleInclude(store).createInclude(
            (UUseCase) useCase("Pay", 50).getModel(), addition);
        store.commitTransaction();
        view.select(new UPresentation[] { login });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ArrangeIncludedUseCaseOrder"));

        assertFalse(store.isInTransaction());
        // Pay's base is higher on the diagram than Order's, so after arranging, Pay's include
        // comes first in Login's list.
        assertEquals(List.of(fromPay, fromOrder), addition.getAdditionInvs());
    }

    @Test
    void visibilityKindFilterIsSetOnTheSelectedClassBoxesOnly() {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        ClassifierPresentation orderBox = box(new ClassifierPresentation(), order, 0, 0);
        RectPresentation plain = box(new RectPresentation(), null, 50, 0);
        store.commitTransaction();
        view.select(new UPresentation[] { orderBox, plain });

        // The argument private&true turns private attribute visibility on. Public attributes and
        // private operations stay off, and the plain box, which is not a class box, is left alone.
        BaseCommand hide = CommandFactory.createCommand("SetVisibilityKindAttributeVisible%private&true");
        CommandExecutor.getInstance().execute(hide);
        assertTrue(orderBox.isPrivateAttributeVisibility());
        assertFalse(orderBox.isPublicAttributeVisibility());
        assertFalse(orderBox.isPrivateOperationVisibility());

        // without "&true"/"&false" each box's setting is turned over
        CommandExecutor.getInstance().execute(
                CommandFactory.createCommand("SetVisibilityKindAttributeVisible%private"));
        // Without a value, the setting that was on turns off.
        assertFalse(orderBox.isPrivateAttributeVisibility());
        assertFalse(store.isInTransaction());
    }

    @Test
    void bringingAnAssociationClassToTheFrontTakesItsAnchorAlong() {
        store.beginTransaction();
        UClassifier a = new SimpleClassifier(store).createClassifier(root, "A");
        AssociationClassPresentation classBox = box(new AssociationClassPresentation(), a, 0, 0);
        RectPresentation other = box(new RectPresentation(), null, 50, 0);
        AssociationClassAnchorPresentation anchor = new AssociationClassAnchorPresentation();
        store.add(anchor);
        simple.addPresentation(anchor, null);
        anchor.setSourcePresentation(classBox);
        anchor.setTargetPresentation(other);
        // The assertions treat a lower depth as nearer the front. The class box and its anchor
        // start behind other.
        classBox.setDepth(5);
        anchor.setDepth(4);
        other.setDepth(1);
        store.commitTransaction();
        view.select(new UPresentation[] { classBox });
        changes = 0;

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ArrangeDepth%front"));

        // One change event means the box and its anchor moved in a single transaction.
        assertEquals(1, changes);
        assertTrue(classBox.getDepth() < other.getDepth());
        assertTrue(anchor.getDepth() < other.getDepth());
    }

    @Test
    void deletingTheTreeSelectionRemovesItFromTheModel() {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        // The selection comes from the shared SelectionManager, as the project tree would set it,
        // not from the diagram view.
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(order));

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteModelFromPrj"));

        assertFalse(store.contains(order));
        assertFalse(root.getAllOwnedElements().contains(order));
        // No delete is left in progress afterwards.
        assertFalse(AppContext.deleteState.isDeleting());
        assertFalse(store.isInTransaction());
    }

    @Test
    void closingThePropertyViewActsOnlyWhenItHasTheFocus() {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        PropertyView properties = new PropertyView();
        properties.showElement(order, null);
        // Holds the component that the replaced focus manager reports as focus owner. It is null
        // at first, so the first close does nothing.
        Component[] focus = { null };
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public PropertyView getPropertyView() {
                return properties;
            }
        };
        KeyboardFocusManager savedFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The global focus manager is replaced so the test controls the focus owner. finally puts
        // the old one back for later tests.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            @Override
            public Component getFocusOwner() {
                return focus[0];
            }
        });
        try {
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("ClosePropView"));
            assertSame(order, properties.getTargetElement());

            // Once the property view's component owns the focus, closing clears its target.
            focus[0] = properties.getComponent();
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("ClosePropView"));
            assertNull(properties.getTargetElement());
        } finally {
            KeyboardFocusManager.setCurrentKeyboardFocusManager(savedFocus);
        }
    }

    @Test
    void sharedStyleBundlesTheGeneralizationsOfOneSuperclassIntoOneGroup() {
        store.beginTransaction();
        // The base box is at (100, 0) and 20x10, so its centre x is 110 and its bottom is at y 10.
        ClassifierPresentation base = box(new ClassifierPresentation(), null, 100, 0);
        ClassifierPresentation left = box(new ClassifierPresentation(), null, 0, 100);
        ClassifierPresentation right = box(new ClassifierPresentation(), null, 200, 100);
        GeneralizationPresentation[] lines = new GeneralizationPresentation[2];
        ClassifierPresentation[] subs = { left, right };
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new GeneralizationPresentation();
            store.add(lines[i]);
            simple.addPresentation(lines[i], null);
            lines[i].setSourcePresentation(subs[i]);
            lines[i].setTargetPresentation(base);
        }
        store.commitTransaction();
        changes = 0;

        SharedStyleCommand command = new SharedStyleCommand();
        command.setGeneralizations(new ArrayList(Arrays.asList(lines)));
        command.setDiagram(diagram);
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, changes);
        // The command makes one group from both lines, and both lines share it.
        assertEquals(1, command.getResults().size());
        IGeneralizationGroupPresentation group = lines[0].getSharedGroup();
        assertSame(group, lines[1].getSharedGroup());
        assertTrue(diagram.getPresentations().contains(group));
        // vertical bundling: the shared point lies under the superclass box, centred on it
        assertEquals(110, group.getBundledPoint().x);
        assertTrue(group.getBundledPoint().y > 10);
    }

    @Test
    void newGeneralizationLinksTheTwoClassesAndHighlightsTheSelection() {
        store.beginTransaction();
        UClassifier vehicle = new SimpleClassifier(store).createClassifier(root, "Vehicle");
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        ClassifierPresentation superBox = box(new ClassifierPresentation(), vehicle, 100, 0);
        ClassifierPresentation subBox = box(new ClassifierPresentation(), car, 100, 100);
        store.commitTransaction();
        // a view opened on the diagram now, so its canvas shows both boxes
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Only the sub box is selected. After the command it is highlighted and the super box is
        // not.
        view.select(new UPresentation[] { subBox });

        CreateGeneralizationCommand create = new CreateGeneralizationCommand();
        GeneralizationPresentation line = new GeneralizationPresentation();
        create.setGeneralizationPresentation(line);
        create.setSuperLabel(superBox);
        create.setSubLabel(subBox);
        create.setDiagram(diagram);
        create.setHighlighted(true);
        CommandExecutor.getInstance().execute(create);

        assertFalse(store.isInTransaction());
        assertSame(superBox, line.getSuperPresentation());
        // The command also creates the generalization between the two model classes, not only the
        // line.
        assertTrue(JomtUtilities.getGeneralizableRelation(vehicle, car) != null);
        boolean found = false;
        for (Object element : view.getElementViews()) {
            if (element instanceof AbstractDiagramElement
                    && ((AbstractDiagramElement) element).getPresentation() == subBox) {
                assertTrue(((AbstractDiagramElement) element).isHighlighted());
                found = true;
            }
            if (element instanceof AbstractDiagramElement
                    && ((AbstractDiagramElement) element).getPresentation() == superBox) {
                assertFalse(((AbstractDiagramElement) element).isHighlighted());
            }
        }
        // Fails if the loop never met the sub box's element view, which would otherwise let the
        // test pass unchecked.
        assertTrue(found);
    }

    @Test
    void returnMessageModeFollowsTheProjectWhenASequenceDiagramIsShown() {
        String key = "uml.sequence_diagram.return_message_automatic_mode.selected";
        // The preference is off and the project's style map is on. The command copies the
        // project's value only when a sequence diagram is current.
        AppContext.preferences.setBoolean(key, false);
        store.beginTransaction();
        new SimpleModel(store, root).addStyleMap(key, "true");
        USequenceDiagramImp sequence = new USequenceDiagramImp();
        store.add(sequence);
        store.commitTransaction();

        // a class diagram is current: the setting stays as it is
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetReturnMessageAutomaticMode"));
        assertFalse(AppContext.preferences.getBoolean(key));

        // The context now returns this view on a sequence diagram, so the preference takes the
        // project's value, true.
        view = new DiagramView(new DiagramViewInfo(sequence, new CoordinateConverter()), null);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetReturnMessageAutomaticMode"));
        assertTrue(AppContext.preferences.getBoolean(key));
    }
}

