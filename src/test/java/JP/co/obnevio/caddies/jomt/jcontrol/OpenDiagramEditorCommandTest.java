/*
 * End-to-end GUI tests that save small projects into a temporary folder, start the whole
 * application on one of them, open a diagram editor, and then drive it. The editor is opened by an
 * action command, by a tree selection or by a double-click in the diagram list. The editor is then
 * worked with synthesized mouse events or with real Robot input. Each test builds its project with
 * a save helper and starts the application (through launch, or inline in the first test). It does
 * its Swing work inside invokeAndWait on the event thread, and in a finally block it disposes the
 * window and closes the current project. The assertions check tabs, selection, locations and sizes
 * after drags, and how many entity-store notifications a gesture produced; every test is skipped
 * on a headless machine.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectDiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.AbstractDiagramElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DiagramCanvas;
import unnamed.DiagramElement;

/**
 * 図エディタを開くコマンド: 保存したクラス図を、プロジェクトツリーで選んで開きます。
 */
class OpenDiagramEditorCommandTest {

    /**
     * JUnit injects a temporary directory here for each test; it holds the saved project file and
     * the preference file the application is pointed at.
     */
    @TempDir
    Path dir;

    @Test
    void aSavedClassDiagramOpensInATabShowingItsClassBoxWhichTheEditorsModesSelectAndMove() throws Exception {
        // The test needs a real window, so it is skipped rather than failed where no display
        // exists.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveClassDiagram();
        // Preferences are read from a file inside the test's temporary folder, so the launch
        // starts from a fresh store each run.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file's path is passed as the command-line argument, so the launch opens that
        // project.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after the launch returns only once every event the launch queued
        // before it has run, so the window and project are ready below.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The current project's store is also registered with SimpleUmlUtil before
                // getSimpleUml is asked for the root model's diagrams; index 0 is the single
                // diagram the file holds.
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                // The diagram selected in the project tree opens through the tree's open command.
                assertTrue(window.getTreeView().selectObject(diagram));
                // The command reads the tree's current selection, so the selectObject call above
                // must come first; the event argument is null because nothing reads it here.
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);

                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                assertNotNull(editor);
                assertSame(diagram, editor.getDiagram());
                // The editor container is a tabbed pane, and the diagram's name "Orders" is
                // expected as the only tab's title.
                JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
                assertEquals(1, tabs.getTabCount());
                assertEquals("Orders", tabs.getTitleAt(0));
                DiagramCanvas canvas = editor.getCanvas();
                // The loop keeps the last canvas element whose presentation is a
                // ClassifierPresentation; the saved diagram has a single box, so that is the Order
                // box.
                DiagramElement box = null;
                for (Object element : canvas.getElements()) {
                    if (((DiagramElement) element).getPresentation() instanceof ClassifierPresentation) {
                        box = (DiagramElement) element;
                    }
                }
                assertNotNull(box);
                assertEquals("Order", box.getLabelText());

                // The editor's own modes: a press selects the box, a drag moves it in one transaction.
                int x = (int) Math.round(editor.getCoordinateConverter().toViewX(box.getCenterX()));
                int y = (int) Math.round(editor.getCoordinateConverter().toViewY(box.getCenterY()));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
                // A single press, without release, already selects the box as the first selected
                // presentation.
                assertSame(box.getPresentation(), editor.getSelectedPresentations()[0]);
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, x + 30, y + 20));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x + 30, y + 20));
                ClassifierPresentation moved = (ClassifierPresentation) box.getPresentation();
                // The expected (40, 30) is the saved (10, 10) plus the drag of 30 by 20 pixels, so
                // this also expects one pixel per diagram unit in the freshly opened editor.
                assertEquals(new Pnt2d(40, 30), moved.getLocation());

                // With the selection cleared, SelectAll must select exactly one presentation, the
                // only one on the diagram.
                editor.clearSelection();
                new ActionAdapter("SelectAll").actionPerformed(null);
                assertEquals(1, editor.getSelectedPresentations().length);

                // Edit's diagram search takes the selected box's name as its keyword.
                new ActionAdapter("OpenDiagramSearch").actionPerformed(null);
                // keywordOf reads the first text field directly inside the diagram toolbar, where
                // the search command is expected to put the selected box's name.
                assertEquals("Order", keywordOf(editor.getDiagramToolBar()));

                // Opening it again by id, as menus run commands, brings the same tab forward.
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                // Still one tab, and the current view is the same object, so a second open does
                // not build a new editor.
                assertEquals(1, tabs.getTabCount());
                assertSame(editor, AppContext.applicationContext.getCurrentDiagramView());

                // A double click on the diagram in the project view's Diagram tab opens it again.
                new ActionAdapter("CloseEditor").actionPerformed(null);
                assertEquals(0, tabs.getTabCount());
                ProjectDiagramView list = window.getDiagramTabPanel();
                // The diagram list is refreshed so that its first row holds the project's only
                // diagram before it is clicked.
                list.refreshModel();
                JTable table = list.getTreePanel().getTree();
                // The first row is selected before the double-click so that the click lands on a
                // selected row, as it would for a user.
                table.setRowSelectionInterval(0, 0);
                Rectangle row = table.getCellRect(0, 0, true);
                // A MOUSE_CLICKED event with click count 2 is sent 2 pixels inside the first cell,
                // which the list treats as a double-click that reopens the diagram.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        row.x + 2, row.y + 2, 2, false, MouseEvent.BUTTON1));
                assertEquals(1, tabs.getTabCount());
                assertSame(diagram, AppContext.applicationContext.getCurrentDiagramView().getDiagram());
            });
        } finally {
            // The same teardown as close: the window is disposed on the event thread, then any
            // current project is closed so later tests start without one.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * The tree selection holds the root model first and the diagram second; the open command must
     * still find and open the diagram.
     */
    @Test
    void aDiagramSelectedAfterTheModelInTheTreeStillOpens() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveClassDiagram());
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UModel root = store.getRootModel();
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
                // The selection is set straight on SelectionManager instead of the tree view, with
                // the model ahead of the diagram.
                SelectionManager.getInstance().setSelectedObjects(Arrays.asList(root, diagram));
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);

                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                assertNotNull(editor);
                assertSame(diagram, editor.getDiagram());
            });
        } finally {
            close(window);
        }
    }

    /**
     * Clicking the bend point of an association selects the line without a commit, and dragging
     * that point moves only the point, in exactly one store notification.
     */
    @Test
    void aBendPointOfTheSelectedAssociationDraggedInTheOpenedEditorMovesThereInOneTransaction() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveAssociation());
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                // Presentation index 2 is the line, because saveAssociation adds the Order box,
                // the Item box and then the association, in that order.
                AssociationPresentation line = (AssociationPresentation) diagram.getPresentations().get(2);
                int[] commits = {0};
                // The listener is added after the editor opened, so only notifications from the
                // gestures below are counted.
                store.addEntityStoreListener(e -> commits[0]++);
                DiagramCanvas canvas = editor.getCanvas();
                // (200, 150) is the single bend point saved in saveAssociation.
                int x = (int) Math.round(editor.getCoordinateConverter().toViewX(200));
                int y = (int) Math.round(editor.getCoordinateConverter().toViewY(150));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y));
                assertSame(line, editor.getSelectedPresentations()[0]);
                // Selecting by press and release must not change the store, so no notification has
                // arrived yet.
                assertEquals(0, commits[0]);

                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, x + 20, y + 30));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x + 20, y + 30));

                // The bend point ends at (200 + 20, 150 + 30) = (220, 180), and it is still the
                // only stored bend point.
                assertArrayEquals(new Pnt2d[] {new Pnt2d(220, 180)}, line.getPoints());
                // Index 1 of all points is the bend point, so that list is expected to hold it
                // right after its first entry.
                assertEquals(new Pnt2d(220, 180), line.getAllPoints()[1]);
                // The Order box stays at its saved (10, 10), so the drag did not move the line's
                // source box.
                assertEquals(new Pnt2d(10, 10), ((ClassifierPresentation) diagram.getPresentations().get(0)).getLocation());
                // The whole press, drag and release produced exactly one notification.
                assertEquals(1, commits[0]);
            });
        } finally {
            close(window);
        }
    }

    /**
     * Dragging lane A's bottom-right corner resizes A, and its neighbour B takes the same new
     * length but keeps its span.
     */
    @Test
    void aSelectedLaneOfAnOpenedActivityDiagramDraggedByItsCornerTakesTheNewSizeAndItsNeighbourTheLength() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveLanes());
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                // Presentation 0 is lane A and 1 is lane B, in the order saveLanes adds them.
                SwimlanePresentation a = (SwimlanePresentation) diagram.getPresentations().get(0);
                SwimlanePresentation b = (SwimlanePresentation) diagram.getPresentations().get(1);
                DiagramCanvas canvas = editor.getCanvas();
                // (50, 150) lies inside lane A, which spans x 0 to 100 and runs 300 long.
                click(editor, 50, 150);
                assertSame(a, editor.getSelectedPresentations()[0]);
                int[] commits = {0};
                // The counter starts after the selecting click, so only the resize is counted.
                store.addEntityStoreListener(e -> commits[0]++);

                // The corner is A's maximum x and y, (100, 300) as saved.
                int x = (int) Math.round(editor.getCoordinateConverter().toViewX(a.getMaxX()));
                int y = (int) Math.round(editor.getCoordinateConverter().toViewY(a.getMaxY()));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
                // Dragging 30 right and 100 down gives span 100 + 30 = 130 and length 300 + 100 =
                // 400.
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, x + 30, y + 100));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x + 30, y + 100));

                assertEquals(130, a.getSpan());
                assertEquals(400, a.getLength());
                // B's length follows A's to 400 while its span stays 100, as the two assertions
                // here require.
                assertEquals(400, b.getLength());
                assertEquals(100, b.getSpan());
                assertEquals(1, commits[0]);
            });
        } finally {
            close(window);
        }
    }

    /**
     * In a timing diagram with two lifelines, dragging the second lifeline's name block up to the
     * first's top edge swaps their order, and the former first keeps its state-condition label
     * placed in its block.
     */
    @Test
    void theSecondLifelineOfAnOpenedTimingDiagramDraggedAboveTheFirstBecomesTheFirst() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveTiming());
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UTimingDiagram diagram = (UTimingDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                // The first lifeline comes from CreateLifelineCommand run through the shared
                // CommandExecutor, so it goes through the same path as menu commands.
                CreateLifelineCommand create = new CreateLifelineCommand();
                create.setTimingDiagram(diagram);
                CommandExecutor.getInstance().execute(create);
                // a drop of the class Order makes the second lifeline
                CreateClassifierRoleDnDCommand drop = new CreateClassifierRoleDnDCommand();
                drop.setDiagram(diagram);
                // The root owns a single classifier, Order, made in saveTiming; the first
                // classifier among its owned elements is taken as the dropped model.
                drop.setModels(Collections.singleton(((List<?>) store.getRootModel().getAllOwnedElements()).stream()
                    .filter(e -> e instanceof UClassifier).findFirst().get()));
                CommandExecutor.getInstance().execute(drop);
                // Read after both commands ran: the first is the lifeline from
                // CreateLifelineCommand and the last is the one from the drop.
                ILifelinePresentation first = diagram.getFirstLifelinePresentation();
                ILifelinePresentation second = diagram.getLastLifelinePresentation();
                DiagramCanvas canvas = editor.getCanvas();
                // pressed in its name block, which shows the lifeline's label
                int x = (int) Math.round(editor.getCoordinateConverter().toViewX(
                    second.getMinX() + second.getNameBlockWidth() / 2));
                int y = (int) Math.round(editor.getCoordinateConverter().toViewY(second.getCenterY()));
                // The target is 2 units below the first lifeline's top edge, converted to a view
                // pixel.
                int top = (int) Math.round(editor.getCoordinateConverter().toViewY(first.getMinY() + 2));
                // A hit test first confirms that the press point lies on the second lifeline's
                // label " : Order" and not on some other element.
                assertEquals(" : Order", ((AbstractDiagramElement) canvas.getElementAt(x, y)).getText());
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
                // The drag passes a point halfway between the start and the target before reaching
                // the target, so the move arrives in two drag steps.
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, x, (y + top) / 2));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, x, top));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x, top));

                assertSame(second, diagram.getFirstLifelinePresentation());
                // After the release the moved lifeline heads the order and the former first
                // follows it.
                assertSame(first, second.getNext());
                // The expected tops are 50 for the moved lifeline and 80 for the former first.
                assertEquals(50, second.getMinY());
                assertEquals(80, first.getMinY());
                // the former first's state condition stands in its state condition block still
                ILabelPresentation condition = first.getStateConditionPresentation(0);
                // The condition label's left edge is the state-condition block's x plus
                // LABEL_MARGIN, and its centre is level with the lifeline's centre, so it moved
                // with its lifeline.
                assertEquals(first.getStateConditionBlockBoundsRect().x + LabelPresentation.LABEL_MARGIN,
                    condition.getMinX());
                assertEquals(first.getCenterY(), condition.getCenterY());
            });
        } finally {
            close(window);
        }
    }

    /**
     * Real input through Robot: a double-click makes a class, a click on it starts name editing,
     * and typing "Order" with Enter must leave the whole name, first letter included.
     */
    @Test
    void theFirstNameTypedOnANewClassBoxOfTheOpenedEditorIsKeptWhole() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveEmptyClassDiagram());
        try {
            // A one-element array carries the editor out of the event-thread lambda, whose
            // captured locals must be effectively final.
            DiagramView[] editor = new DiagramView[1];
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                // The empty project holds one diagram, so diagram 0 is the one selected in the
                // tree and opened.
                assertTrue(window.getTreeView().selectObject(SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0)));
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                editor[0] = AppContext.applicationContext.getCurrentDiagramView();
            });
            // As a user does: a double click on empty canvas makes a class, a click selects its box,
            // then the name is typed at 20 ms a key and Enter pressed.
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            // Two clicks at diagram (120, 100), on empty canvas, form a double-click.
            robotClick(robot, editor[0], 120, 100, 2);
            ClassifierPresentation[] box = new ClassifierPresentation[1];
            // The new class's box is the diagram's only presentation, so index 0 is it; it is read
            // on the event thread.
            SwingUtilities.invokeAndWait(() -> box[0] = (ClassifierPresentation) editor[0].getDiagram().getPresentations().get(0));
            // The click lands at the box's horizontal middle, 8 units below its top edge.
            robotClick(robot, editor[0], box[0].getLocation().x + box[0].getWidth() / 2, box[0].getLocation().y + 8, 1);
            for (char c : "Order\n".toCharArray()) {
                // An upper-case letter is typed as Shift plus the key of its lower-case form; the
                // newline maps to Enter and every other character to its own extended key code.
                int shift = Character.isUpperCase(c) ? KeyEvent.VK_SHIFT : KeyEvent.VK_UNDEFINED;
                int key = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
                if (shift != KeyEvent.VK_UNDEFINED) {
                    robot.keyPress(shift);
                }
                robot.keyPress(key);
                robot.keyRelease(key);
                if (shift != KeyEvent.VK_UNDEFINED) {
                    robot.keyRelease(shift);
                }
            }
            // Waiting for idle, then 500 ms, then idle again lets the keystrokes and the work they
            // queue finish before the name is read.
            robot.waitForIdle();
            robot.delay(500);
            robot.waitForIdle();

            // The classifier's name must be exactly "Order", so neither the first keystroke nor
            // any later one was lost.
            SwingUtilities.invokeAndWait(() -> assertEquals("Order", ((UClassifier) box[0].getModel()).getNameString()));
        } finally {
            close(window);
        }
    }

    /** 図の (x, y) を、Robot のマウスで count 回クリックします。 */
    private static void robotClick(Robot robot, DiagramView editor, double x, double y, int count) throws Exception {
        Point point = new Point();
        SwingUtilities.invokeAndWait(() -> {
            point.setLocation(editor.getCoordinateConverter().toViewX(x), editor.getCoordinateConverter().toViewY(y));
            SwingUtilities.convertPointToScreen(point, editor.getCanvas());
        });
        robot.mouseMove(point.x, point.y);
        // Press and release pairs at the same spot, without moving the mouse between them, make a
        // multi-click whose count is the number of pairs.
        for (int i = 0; i < count; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        // Idle, 500 ms, idle again, so the clicks and their effects are handled before the caller
        // continues.
        robot.waitForIdle();
        robot.delay(500);
        robot.waitForIdle();
    }

    /** 空のクラス図 Orders を持つプロジェクトを保存する。 */
    private File saveEmptyClassDiagram() throws Exception {
        // Every change goes between beginTransaction and commitTransaction, and the store is saved
        // only after the commit.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root model is registered as the store's project model.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        // The diagram is placed in the root model's namespace.
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();
        File file = dir.resolve("empty.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /** タイミング図 Timeline (相互作用を持ち、枠だけを置いた図) と、クラス Order のあるプロジェクトです。 */
    private File saveTiming() throws Exception {
        // The timing diagram is built with the same transaction, root model and save steps as the
        // other helpers.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UTimingDiagram timing = new SimpleTimingDiagram(store).createDiagram(root);
        // Each SimpleDiagram is a separate wrapper on the same timing diagram; one sets the name
        // and another the type.
        new SimpleDiagram(store, timing).setName("Timeline");
        new SimpleDiagram(store, timing).setDiagramType("Timing Diagram");
        new SimpleClassifier(store).createClassifier(root, "Order");
        // A collaboration holding one interaction is attached to the timing diagram; the lifeline
        // commands in the timing test work on this diagram.
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        timing.setCollaboration(collaboration);
        // A 400 by 300 frame is the diagram's only presentation; it is added with a null model.
        FramePresentation frame = new FramePresentation();
        store.add(frame);
        frame.setSize(400, 300);
        new SimpleDiagram(store, timing).addPresentation(frame, null);
        store.commitTransaction();
        SimpleUmlUtil.setEntityStore(store);
        File file = dir.resolve("timeline.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /**
     * A press at the middle of the overview map in the editor's bottom-right corner scrolls the
     * view to centre on the diagram's middle, and it selects nothing.
     */
    @Test
    void aPressOnTheMapInTheCornerOfAnOpenedEditorScrollsThatPlaceOfTheDiagramToTheMiddle() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ManagementView window = launch(saveFarApart());
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                // The editor is opened in one event-thread task and used in the next, so layout
                // queued by the opening runs in between.
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
            });
            SwingUtilities.invokeAndWait(() -> {
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                DiagramCanvas canvas = editor.getCanvas();
                Rectangle visible = canvas.getVisibleRect();
                // The map (160 x 120, 8 from the corner) shows the diagram from (0, 0) to (1880, 1440):
                // its middle is the diagram's (960, 720).
                int mapX = visible.x + visible.width - 8 - 160;
                int mapY = visible.y + visible.height - 8 - 120;
                // Adding half the map's size, 80 and 60, puts the press at the map's middle, which
                // maps to diagram (960, 720).
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, mapX + 80, mapY + 60));
                canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, mapX + 80, mapY + 60));

                Rectangle moved = canvas.getVisibleRect();
                // After the scroll the visible rectangle's centre must lie within 1 pixel of
                // diagram (960, 720) in view pixels.
                assertEquals(editor.getCoordinateConverter().toViewX(960), moved.getCenterX(), 1);
                assertEquals(editor.getCoordinateConverter().toViewY(720), moved.getCenterY(), 1);
                // The press was taken by the map, so no presentation got selected.
                assertEquals(0, editor.getSelectedPresentations().length);
            });
        } finally {
            close(window);
        }
    }

    /** クラス図 Far: Order の箱が (10, 10) に、Item の箱が (1800, 1400) にあります。 */
    private File saveFarApart() throws Exception {
        // Two 80 by 40 boxes lie far apart, so the diagram is larger than the visible part of the
        // editor.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Far");
        simpleDiagram.setDiagramType("Class Diagram");
        for (int i = 0; i < 2; i++) {
            ClassifierPresentation box = new ClassifierPresentation();
            // Each box is added with a new classifier, Order first and Item second, before its
            // location and size are set.
            simpleDiagram.addPresentation(box, new SimpleClassifier(store).createClassifier(root, i == 0 ? "Order" : "Item"));
            box.setLocation(i == 0 ? new Pnt2d(10, 10) : new Pnt2d(1800, 1400));
            box.setWidth(80);
            box.setHeight(40);
        }
        store.commitTransaction();
        File file = dir.resolve("far.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /**
     * Presses and releases at a diagram point without a drag in between, which selects whatever
     * lies there; both events go to the canvas synchronously.
     */
    private static void click(DiagramView editor, double x, double y) {
        DiagramCanvas canvas = editor.getCanvas();
        int viewX = (int) Math.round(editor.getCoordinateConverter().toViewX(x));
        int viewY = (int) Math.round(editor.getCoordinateConverter().toViewY(y));
        canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, viewX, viewY));
        canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, viewX, viewY));
    }

    /** アクティビティ図 Lanes: 幅 100、長さ 300 のレーン A (x 0) と B (x 100) が並びます。 */
    private File saveLanes() throws Exception {
        // The activity diagram needs a state machine, an activity graph with a top composite
        // state, before partitions can be made in it.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        store.add(diagram);
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Lanes");
        simpleDiagram.setDiagramType("Activity Diagram");
        // One enclosing partition is made first, and each lane's partition is created inside it.
        UPartition all = new SimplePartition(store).createSubPartition(graph, null);
        SwimlanePresentation previous = null;
        for (int i = 0; i < 2; i++) {
            UPartition partition = new SimplePartition(store).createSubPartition(graph, all);
            partition.setNameString(i == 0 ? "A" : "B");
            SwimlanePresentation lane = new SwimlanePresentation();
            simpleDiagram.addPresentation(lane, partition);
            // Lane i starts at x = 100 * i, so A covers 0 to 100 and B covers 100 to 200, both 300
            // long.
            lane.setLocation(new Pnt2d(100 * i, 0));
            lane.setSpan(100);
            lane.setLength(300);
            // Each lane after the first is linked as the next lane of the one before it, so A is
            // followed by B.
            if (previous != null) {
                previous.insertNextLane(lane);
            }
            previous = lane;
        }
        store.commitTransaction();
        File file = dir.resolve("lanes.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /**
     * The same steps as the first test's inline start: temporary preferences, launch with the
     * file, then an empty task to let queued startup events finish.
     */
    private ManagementView launch(File file) throws Exception {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        return jude.getManagementView();
    }

    /**
     * The window is disposed on the event thread; then any project still current is closed so
     * later tests start without one.
     */
    private static void close(ManagementView window) throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        Project current = AppContext.projectManager.getCurrentProject();
        if (current != null) {
            AppContext.projectManager.closeProject(current);
        }
    }

    /** クラス図 Links: Order (10, 10) と Item (300, 10) の箱、その関連の線は (200, 150) で折れます。 */
    private File saveAssociation() throws Exception {
        // Boxes Order and Item sit at x = 10 + 290 * i, giving 10 and 300, both at y 10 and 80 by
        // 40.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Links");
        simpleDiagram.setDiagramType("Class Diagram");
        UClassifier[] types = new UClassifier[2];
        ClassifierPresentation[] boxes = new ClassifierPresentation[2];
        for (int i = 0; i < 2; i++) {
            types[i] = new SimpleClassifier(store).createClassifier(root, i == 0 ? "Order" : "Item");
            boxes[i] = new ClassifierPresentation();
            simpleDiagram.addPresentation(boxes[i], types[i]);
            boxes[i].setLocation(new Pnt2d(10 + 290 * i, 10));
            boxes[i].setWidth(80);
            boxes[i].setHeight(40);
        }
        AssociationPresentation line = new AssociationPresentation();
        // The association is added after both boxes, so it becomes presentation index 2, and it
        // joins the two classifiers.
        simpleDiagram.addPresentation(line, new SimpleAssociation(store).createAssociation(types));
        line.setSourcePresentation(boxes[0]);
        line.setTargetPresentation(boxes[1]);
        // A single bend point at (200, 150) is set; updatePoints is then called on the line, which
        // the bend test expects to leave the point at index 1 of all points.
        line.setPoints(new Pnt2d[] {new Pnt2d(200, 150)});
        line.updatePoints();
        store.commitTransaction();
        File file = dir.resolve("links.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /**
     * Only the toolbar's direct children are searched, and the first JTextField wins; null is
     * returned if there is none.
     */
    private static String keywordOf(Container bar) {
        for (Component component : bar.getComponents()) {
            if (component instanceof JTextField) {
                return ((JTextField) component).getText();
            }
        }
        return null;
    }

    private static MouseEvent mouse(DiagramCanvas canvas, int id, int x, int y) {
        // Press and drag events carry the button-1 down mask and a release carries none, because
        // the button is up by then; each event has click count 1 and is stamped with the current
        // time.
        int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        return new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
                MouseEvent.BUTTON1);
    }

    /** プログラムのエディタで、クラス Order の箱を (10, 10) に置いたクラス図 Orders を持つプロジェクトを保存する。 */
    private File saveClassDiagram() throws Exception {
        // Class Order's box is put at (10, 10) with size 80 by 40 in diagram Orders, and the
        // project is saved as orders.asta after the commit.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        simpleDiagram.addPresentation(box, order);
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
        store.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
