/*
 * Exercises the diagram editor, mostly without a visible window. Presentations placed on a bare
 * diagram become canvas elements, and mouse events sent straight to the canvas pass through the
 * registered modes to select, move and resize boxes and to scroll the canvas. Each test gets a
 * fresh entity store installed as the current project, and a listener on that store counts its
 * events so the drag tests can check that a gesture produced exactly one. Tests that need a
 * display skip themselves in a headless environment. The project manager, current project,
 * application context and batch mode are saved and put back.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jviewElement.NodeElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.PluralMoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ResizeMode;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jviewElement.ClassifierElement;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditMode;

/**
 * 図エディタ: 図のプレゼンテーションがビューとしてキャンバスに描かれ、モードを通した押下で選択され、ドラッグで動くこと。
 */
class DiagramViewTest {

    /**
     * The project manager that was installed before the test, put back by restoreProject.
     */
    private ProjectManager savedManager;

    /**
     * The project that was current before the test, put back by restoreProject.
     */
    private Project savedProject;

    /**
     * Counts the events the fresh store reports to its listener; the move and resize tests expect
     * exactly one per gesture.
     */
    private int commits;

    /**
     * New for each test and wrapped in the current project, so the drags and commands in a test
     * change it and are counted.
     */
    private JomtEntityStore store;

    @BeforeEach
    void setUpProject() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The manager from getInstance() is installed explicitly, so a test that replaced the
        // field earlier does not affect this one.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void restoreProject() {
        // The project is put back first, because it is set on the manager installed for this test
        // before that manager is swapped out.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void classOnTheDiagramIsDrawnAsItsViewAndAPressThroughTheModeSelectsIt() {
        DiagramView view = openEditor(classBox("Customer", 40, 30));
        DiagramCanvas canvas = view.getCanvas();
        UPresentation box = view.getPresentations()[0];
        // (50, 40) lies 10 units inside the box whose top-left corner is (40, 30).
        DiagramElement element = canvas.getElementAt(50, 40);
        assertTrue(element instanceof ClassifierElement);
        assertSame(box, element.getPresentation());
        // The diagram's frame is a canvas element too, alongside the box.
        assertTrue(canvas.getElements().contains(view.getViewer().getFrame()));

        // Sized to match the 300 x 200 image that paint() draws into.
        canvas.setSize(300, 200);
        // (60, 30) is on the top edge of the box, drawn black while the box is unselected; (20,
        // 20) is outside every box and stays white.
        assertEquals(Color.BLACK.getRGB(), paint(canvas).getRGB(60, 30));
        assertEquals(Color.WHITE.getRGB(), paint(canvas).getRGB(20, 20));

        press(canvas, MouseEvent.MOUSE_PRESSED, 50, 40);
        assertArrayEquals(new UPresentation[] {box}, view.getSelectedPresentations());
        // Selecting the box changes how its top edge is drawn, so that pixel is no longer black.
        assertNotEquals(Color.BLACK.getRGB(), paint(canvas).getRGB(60, 30));

        // A press on empty canvas far from the box clears the selection.
        press(canvas, MouseEvent.MOUSE_PRESSED, 280, 190);
        assertEquals(0, view.getSelectedPresentations().length);
    }

    @Test
    void draggingASelectedClassMovesItInOneTransaction() {
        ClassifierPresentation box = classBox("Order", 40, 30);
        DiagramCanvas canvas = openEditor(box).getCanvas();

        press(canvas, MouseEvent.MOUSE_PRESSED, 50, 40);
        press(canvas, MouseEvent.MOUSE_DRAGGED, 100, 60);
        press(canvas, MouseEvent.MOUSE_RELEASED, 100, 60);

        // The drag moved the pointer by (50, 20), so the corner goes from (40, 30) to (90, 50).
        assertEquals(new Pnt2d(90, 50), box.getLocation());
        assertEquals(1, commits);
    }

    @Test
    void aLineFollowsTheClassDraggedAtItsEnd() {
        ClassifierPresentation order = classBox("Order", 40, 30);
        ClassifierPresentation item = classBox("Item", 200, 30);
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        line.setModel(new UAssociationImp());
        line.setSourcePresentation(order);
        line.setTargetPresentation(item);
        // The line's points are computed from both boxes before the editor opens.
        line.updatePoints();
        DiagramCanvas canvas = openEditor(order, item, line).getCanvas();

        // (210, 40) is inside the item box at (200, 30), and the drag moves that box 100 units
        // down.
        press(canvas, MouseEvent.MOUSE_PRESSED, 210, 40);
        press(canvas, MouseEvent.MOUSE_DRAGGED, 210, 140);
        press(canvas, MouseEvent.MOUSE_RELEASED, 210, 140);

        // The last outer point is the line's end at the moved box; it must have been recomputed to
        // lie within that box's new vertical extent.
        Pnt2d end = line.getOuterPoints()[line.getOuterPoints().length - 1];
        assertTrue(item.getRect().getMinY() <= end.y && end.y <= item.getRect().getMaxY(), "end " + end);
    }

    @Test
    void aPresentationWithNeitherDiagramNorModelIsDroppedWhenTheEditorOpens() {
        ClassifierPresentation box = classBox("Order", 40, 30);
        // A bare relation presentation with neither a diagram nor a model, put in before the class
        // box; only the class box is expected to survive the editor's opening.
        DiagramView view = openEditor(new BinaryRelationPresentation(), box);

        assertArrayEquals(new UPresentation[] {box}, view.getPresentations());
    }

    @Test
    void draggingTheCornerHandleOfASelectedClassResizesIt() {
        ClassifierPresentation box = classBox("Order", 40, 30);
        DiagramCanvas canvas = openEditor(box).getCanvas();
        // The bottom-right corner of the box, taken from the size resize() gave it rather than
        // from fixed numbers.
        int right = (int) (40 + box.getWidth());
        int bottom = (int) (30 + box.getHeight());

        // The first press selects the box, and the second press lands on its corner handle.
        press(canvas, MouseEvent.MOUSE_PRESSED, 50, 40);
        press(canvas, MouseEvent.MOUSE_PRESSED, right, bottom);
        press(canvas, MouseEvent.MOUSE_DRAGGED, 240, 150);
        press(canvas, MouseEvent.MOUSE_RELEASED, 240, 150);

        // Dragging the corner to (240, 150) keeps the top-left corner at (40, 30) and gives a
        // width of 240 - 40 = 200 and a height of 150 - 30 = 120.
        assertEquals(new Pnt2d(40, 30), box.getLocation());
        assertEquals(200, box.getWidth());
        assertEquals(120, box.getHeight());
        assertEquals(1, commits);
    }

    @Test
    void aNodeCreatedByItsCommandOnTheOpenDiagramAppearsOnTheCanvas() {
        // The application context and batch mode are global; both are saved here and restored in
        // the finally block.
        ApplicationContext savedContext = AppContext.applicationContext;
        boolean savedBatchMode = AppContext.isBatchMode();
        AppContext.applicationContext = new ApplicationContext();
        AppContext.setBatchMode(true);
        try {
            // A root model and a deployment diagram under it are built in one committed
            // transaction before the view opens.
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
            simpleDiagram.setNamespace(root, diagram);
            simpleDiagram.setDiagramType("Deployment Diagram");
            store.commitTransaction();
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            // The view is tied to the current project, whose store is the one the command changes.
            view.setProject(AppContext.projectManager.getCurrentProject());

            // The command is looked up by name in the factory, then given the diagram and a node
            // presentation with a fixed place and size.
            CreateClassifierCommand cmd = (CreateClassifierCommand) CommandFactory.createCommand("CreateNode");
            NodePresentation box = new NodePresentation();
            box.setLocation(new Pnt2d(30, 20));
            box.setWidth(80);
            box.setHeight(50);
            cmd.setDiagram(diagram);
            cmd.setPresentation(box);
            CommandExecutor.getInstance().execute(cmd);

            // The node spans (30, 20) to (110, 70), so the hit-test at its centre (70, 45) must
            // find the node's element, added to the canvas without any further call on the view.
            Rectangle2D bounds = box.getBoundsRect();
            DiagramElement element = view.getCanvas().getElementAt((int) bounds.getCenterX(), (int) bounds.getCenterY());
            assertTrue(element instanceof NodeElement);
            assertSame(box, element.getPresentation());
        } finally {
            AppContext.setBatchMode(savedBatchMode);
            AppContext.applicationContext = savedContext;
        }
    }

    @Test
    void theScrollerBringsABoxOutOfSightIntoTheVisibleArea() {
        ClassifierPresentation far = classBox("Far", 600, 400);
        DiagramView view = openEditor(far);
        JScrollPane pane = (JScrollPane) view.getEditor().getComponent();
        // No window holds the pane, so its size and both layouts are set by hand; the 200 x 150
        // viewport starts at the origin, and the box at (600, 400) lies outside it.
        pane.setSize(200, 150);
        pane.doLayout();
        pane.getViewport().doLayout();
        assertFalse(view.getCanvas().getVisibleRect().contains(far.getBoundsRect().getMaxX(), far.getBoundsRect().getMaxY()));

        new CanvasScroller(view).scrollToPresentations(new IUPresentation[] {far});

        assertTrue(view.getCanvas().getVisibleRect().contains(far.getBoundsRect().getMaxX(), far.getBoundsRect().getMaxY()));
    }

    @Test
    void draggingNearTheRightEdgeScrollsTheCanvasUnlessAutoScrollIsOff() {
        DiagramView view = openEditor(classBox("Far", 600, 400));
        JScrollPane pane = (JScrollPane) view.getEditor().getComponent();
        pane.setSize(200, 150);
        pane.doLayout();
        pane.getViewport().doLayout();
        // 5 pixels in from the editor's right edge.
        int right = view.getEditor().getWidth() - 5;

        // With the auto-scroller inactive, a drag near the edge leaves the view at x = 0; once it
        // is active, the same drag moves the view to the right.
        view.getEditor().getAutoScroller().setActive(false);
        press(view.getCanvas(), MouseEvent.MOUSE_DRAGGED, right, 60);
        assertEquals(0, view.getCanvas().getVisibleRect().x);

        view.getEditor().getAutoScroller().setActive(true);
        press(view.getCanvas(), MouseEvent.MOUSE_DRAGGED, right, 60);
        assertTrue(view.getCanvas().getVisibleRect().x > 0);
    }

    /** A class box at (x, y) on a class diagram. */
    private static ClassifierPresentation classBox(String name, double x, double y) {
        // resize() gives the box its width and height; tests that need them read them back.
        UClassImp cls = new UClassImp();
        cls.setNameString(name);
        ClassifierPresentation box = new ClassifierPresentation();
        box.setModel(cls);
        box.resize();
        box.setLocation(new Pnt2d(x, y));
        return box;
    }

    @Test
    void draggingOneOfTwoSelectedClassesMovesBothOnceInOneTransaction() {
        ClassifierPresentation order = classBox("Order", 40, 30);
        ClassifierPresentation item = classBox("Item", 40, 130);
        DiagramCanvas canvas = openEditor(order, item).getCanvas();

        press(canvas, MouseEvent.MOUSE_PRESSED, 50, 40);
        // A shift-press on the second box adds it to the selection instead of replacing the first.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 50, 140, 1, false, MouseEvent.BUTTON1));
        // The drag is measured from the shift-press at (50, 140), so moving to (80, 150) shifts
        // both boxes by (30, 10).
        press(canvas, MouseEvent.MOUSE_DRAGGED, 80, 150);
        press(canvas, MouseEvent.MOUSE_RELEASED, 80, 150);

        // (40, 30) + (30, 10) and (40, 130) + (30, 10); a single store event shows that both moves
        // share one transaction.
        assertEquals(new Pnt2d(70, 40), order.getLocation());
        assertEquals(new Pnt2d(70, 140), item.getLocation());
        assertEquals(1, commits);
    }

    @Test
    void aPopupTriggerOnTheCanvasShowsTheEditorsPopupMenu() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        DiagramView view = openEditor(classBox("Order", 40, 30));
        DiagramMode popup = new DiagramPopupMode();
        popup.setEditor(view);
        // The popup mode is added on top of the modes that openEditor registered.
        view.getModeManager().addMode(popup);
        DiagramCanvas canvas = view.getCanvas();
        javax.swing.JFrame frame = new javax.swing.JFrame();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The editor goes into a visible frame, because a Swing popup menu can only open
                // from a component that is showing.
                frame.add(view.getEditor().getComponent());
                frame.setSize(300, 200);
                frame.setVisible(true);
                // A right-button press flagged as the popup trigger, aimed at the class box.
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0,
                        InputEvent.BUTTON3_DOWN_MASK, 50, 40, 1, true, MouseEvent.BUTTON3));
            });
            // The open popup is read from Swing's menu selection path, whose first element is the
            // menu itself.
            javax.swing.MenuElement[] path = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
            javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) path[0];
            assertTrue(menu.isVisible());
            assertEquals("Delete from model", ((javax.swing.JMenuItem) menu.getComponent(0)).getText());
            // Hidden on the event thread before the frame is disposed.
            SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** An editor on a diagram holding the boxes, with the selection, move, plural move and resize modes in the opener's order. */
    private static DiagramView openEditor(UPresentation... boxes) {
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        UDiagramImp diagram = new UDiagramImp();
        for (UPresentation box : boxes) {
            diagram.addPresentation(box);
        }
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramMode select = new DefaultSelectionMode();
        DiagramMode move = new MoveMode();
        DiagramMode pluralMove = new PluralMoveMode();
        DiagramMode resize = new ResizeMode();
        // Every mode is bound to this view with setEditor before the mode manager receives them.
        select.setEditor(view);
        move.setEditor(view);
        pluralMove.setEditor(view);
        resize.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {select, move, pluralMove, resize});
        return view;
    }

    /**
     * Sends a left-button event with the button held down, one click and no popup trigger.
     * Component.dispatchEvent delivers it on the calling thread before returning, so its effect
     * can be checked right after.
     */
    private static void press(DiagramCanvas canvas, int id, int x, int y) {
        canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    /**
     * Paints the canvas into an off-screen 300 x 200 RGB image, the size the first test gives the
     * canvas, so pixels can be read without a screen.
     */
    private static BufferedImage paint(DiagramCanvas canvas) {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        canvas.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void openedEditorIsTheMainWindowsCurrentDiagramViewAndShowsItsCanvas(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The main window's frame comes from the Swing peer named in the product properties.
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // Preferences are pointed at a file in the test's temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        UDiagramImp diagram = new UDiagramImp();
        diagram.addPresentation(classBox("Order", 10, 10));
        ManagementView[] main = new ManagementView[1];
        DiagramView[] editor = new DiagramView[1];
        // The window is built, shown and given the editor tab, all on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new ManagementView();
            main[0].buildView();
            main[0].setVisible(true);
            editor[0] = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            main[0].addEditorTab(editor[0]);
        });
        try {
            // Adding the tab is expected to make this editor the current one and put its canvas on
            // screen.
            assertSame(editor[0], main[0].getCurrentDiagramView());
            assertTrue(editor[0].getCanvas().isShowing());
        } finally {
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    /**
     * True only when Class.forName finds the class, which also initialises it.
     */
    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
