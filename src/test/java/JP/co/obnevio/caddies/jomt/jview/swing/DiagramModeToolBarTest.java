/*
 * Launches the application on a saved class diagram that holds two boxes, opens that diagram's
 * editor through an action command and drives the mode tool bar found under the editor. All Swing
 * work runs in one event-thread task: it clicks buttons, sends mouse events converted from model
 * to view coordinates, and after each drag or Escape checks the usage count, the store
 * notifications and the mode registry. Preferences are kept in a file under the temporary
 * directory. The finally block disposes the main window and closes whatever project is current.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateUsageMode;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DiagramCanvas;

/**
 * 図エディタのモードのツールバー: クラス図のエディタの左に図エディタのリソースから作ったボタンで、
 * 使用依存のモードにして箱から箱へドラッグします。Escape キーで選択のモードに戻ります。
 */
class DiagramModeToolBarTest {

    /**
     * JUnit makes a fresh directory for each test; it holds the saved diagram file and the
     * preferences file.
     */
    @TempDir
    Path dir;

    @Test
    void theUsageButtonThenADragFromOneClassToAnotherDrawsAUsageAndGoesBackToSelectUnlessLocked() throws Exception {
        // Frames and event dispatch need a display, so on a headless machine the test is skipped
        // instead of failing.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveClassDiagram();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file's path is the only launch argument, so the application opens that project
        // on the event thread.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after launch returns only once the events posted before it have
        // run, so the window and project are in place before they are read.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // The saved file holds exactly one diagram, "Orders", so index 0 is that diagram.
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                // The action name is built from the diagram's hash code; running it with a null
                // event opens the editor, which then becomes the current diagram view.
                new ActionAdapter("OpenDiagramEditor%" + diagram.hashCode()).actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                // The buttons are looked up by component name anywhere under the editor
                // component's parent.
                Container frame = editor.getEditor().getComponent().getParent();
                AbstractButton select = button(frame, "diagramview.modetoolbar.select");
                AbstractButton usage = button(frame, "diagramview.modetoolbar.usage");
                AbstractButton lock = button(frame, "diagramview.modetoolbar.lock");
                // A one-element array lets the listener lambda raise the count; each store
                // notification counts as one.
                int[] commits = {0};
                store.addEntityStoreListener(e -> commits[0]++);

                usage.doClick();
                assertTrue(editor.getModeRegistry().getModes().get(0) instanceof CreateUsageMode);
                // Model point (50, 30) lies inside Order (10..90 by 10..50) and (340, 30) inside
                // Item (300..380 by 10..50), so the drag runs from one box to the other.
                drag(editor, 50, 30, 340, 30);
                assertEquals(1, usages(diagram));
                // One drag must raise exactly one store notification.
                assertEquals(1, commits[0]);
                // With the lock off, finishing the creation empties the mode registry and selects
                // the select button again.
                assertTrue(editor.getModeRegistry().getModes().isEmpty());
                assertTrue(select.isSelected() && !usage.isSelected());

                // Escape leaves a create mode: the editor's key DiagramEscapseKey runs SelectMode.
                usage.doClick();
                // The key event goes straight to the canvas's processKeyEvent, so it arrives
                // whether or not the canvas has keyboard focus.
                editor.getCanvas().processKeyEvent(new KeyEvent(editor.getCanvas(), KeyEvent.KEY_RELEASED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
                assertTrue(editor.getModeRegistry().getModes().isEmpty());
                assertTrue(select.isSelected() && !usage.isSelected());

                // With the lock on, the mode stays for the next drag.
                lock.doClick();
                usage.doClick();
                drag(editor, 50, 30, 340, 30);
                // A second drag between the same boxes adds another usage, taking both the usage
                // count and the notification count to 2.
                assertEquals(2, usages(diagram));
                assertEquals(2, commits[0]);
                assertTrue(editor.getModeRegistry().getModes().get(0) instanceof CreateUsageMode);
                assertTrue(usage.isSelected() && !select.isSelected());
            });
        } finally {
            // The window is disposed on the event thread even when an assertion failed, and the
            // open project is closed so later tests start without one.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * Depth-first search for the first button whose component name equals the given name; it
     * returns null when none matches, and the caller's click then fails.
     */
    private static AbstractButton button(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && name.equals(component.getName())) {
                return (AbstractButton) component;
            }
            // The search descends into every container, so buttons nested at any depth are found.
            AbstractButton found = component instanceof Container ? button((Container) component, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static long usages(UDiagram diagram) {
        // Only usage presentations are counted, so the two class boxes never add to the result.
        return diagram.getPresentations().stream().filter(p -> p instanceof UsagePresentation).count();
    }

    /** モデル座標の点から点へ、左ボタンでドラッグします。 */
    private static void drag(DiagramView editor, double fromX, double fromY, double toX, double toY) {
        DiagramCanvas canvas = editor.getCanvas();
        // Press at the start point, then a drag and a release at the end point, each already
        // converted to view pixels.
        int[][] points = {
            {view(editor, fromX, true), view(editor, fromY, false), MouseEvent.MOUSE_PRESSED},
            {view(editor, toX, true), view(editor, toY, false), MouseEvent.MOUSE_DRAGGED},
            {view(editor, toX, true), view(editor, toY, false), MouseEvent.MOUSE_RELEASED}};
        for (int[] p : points) {
            // Press and drag carry the button-1 down mask; the release carries no modifiers
            // because the button is up by then.
            canvas.dispatchEvent(new MouseEvent(canvas, p[2], System.currentTimeMillis(),
                    p[2] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p[0], p[1], 1, false,
                    MouseEvent.BUTTON1));
        }
    }

    private static int view(DiagramView editor, double model, boolean x) {
        // Going through the editor's converter and rounding to the nearest pixel keeps the drag on
        // the same model point whatever the view's scale.
        return (int) Math.round(x ? editor.getCoordinateConverter().toViewX(model)
                : editor.getCoordinateConverter().toViewY(model));
    }

    /** クラス図 Orders: Order (10, 10) と Item (300, 10) の箱、大きさは 80 x 40。 */
    private File saveClassDiagram() throws Exception {
        // The root model, the diagram and both boxes are built inside one transaction, which is
        // committed before the store is saved.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        // Two passes: i = 0 puts Order at (10, 10), and i = 1 puts Item at (10 + 290, 10) = (300,
        // 10); both are 80 by 40, which leaves 210 model units between Order's right edge and
        // Item's left edge.
        for (int i = 0; i < 2; i++) {
            ClassifierPresentation box = new ClassifierPresentation();
            simpleDiagram.addPresentation(box, new SimpleClassifier(store).createClassifier(root, i == 0 ? "Order" : "Item"));
            box.setLocation(new Pnt2d(10 + 290 * i, 10));
            box.setWidth(80);
            box.setHeight(40);
        }
        store.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
