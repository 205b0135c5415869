/*
 * Drives the whole application to check the center point mode toggle in the diagram editor's popup
 * menu. The test saves a project with one class diagram and launches the application on that file.
 * It then selects the diagram in the tree, opens its editor through the named action, and
 * right-clicks the canvas to find the toggle by component name. The first click sets the view's
 * center point mode; a second click, from a fresh popup, clears it. Each Swing step runs on the
 * event thread through invokeAndWait, and the window is disposed and the project closed in
 * finally.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diagram editor's popup toggle ModifySetCenterPntMode, clicked in the window, sets the
 * editor's center point mode.
 */
class ModifySetCenterPntModeCommandTest {

    /**
     * Holds the saved project file and the preferences file for this test.
     */
    @TempDir
    Path dir;

    /** Right-clicks the editor's canvas and returns the center point toggle of the popup shown. */
    private static JCheckBoxMenuItem popupToggle(DiagramView editor) {
        Component canvas = editor.getCanvas();
        // A synthetic right-button press at view point (300, 300) with the popup-trigger flag set,
        // so the canvas opens its popup.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 300, 300, 1, true, MouseEvent.BUTTON3));
        // The open popup is the first element of the menu selection path.
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        JPopupMenu popup = (JPopupMenu) path[0];
        for (Component item : popup.getComponents()) {
            // The toggle is matched by its component name, not by its displayed label.
            if ("diagramview.popupmenu.modify_set_center_pnt_mode".equals(item.getName())) {
                return (JCheckBoxMenuItem) item;
            }
        }
        // Reached only when no item in the popup has that name.
        throw new AssertionError("no center point toggle in the editor's popup");
    }

    @Test
    void thePopupToggleSetsAndClearsTheEditorsCenterPointMode() throws Exception {
        // The test opens real windows, so it is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore saved = new JomtEntityStore();
        saved.beginTransaction();
        UModel root = new SimpleModel(saved).createRootModel();
        saved.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp savedDiagram = new UDiagramImp();
        saved.add(savedDiagram);
        SimpleDiagram simple = new SimpleDiagram(saved, savedDiagram);
        simple.setNamespace(root, savedDiagram);
        simple.setName("Orders");
        simple.setDiagramType("Class Diagram");
        saved.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        // The project is saved to disk first so the application opens it from a file argument.
        saved.save(file.getPath());
        // The application reads and writes its preferences in the temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The launch runs on the event thread, and the empty invokeAndWait after it lets any work
        // the launch queued on that thread run before the test goes on.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        // Batch mode is set only after the window is up, and it is cleared again in finally.
        AppContext.setBatchMode(true);
        try {
            DiagramView[] editor = new DiagramView[1];
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // SimpleUmlUtil is pointed at the opened project's store before it is asked for
                // the root model's diagrams; the saved project has exactly one diagram, so index 0
                // is "Orders".
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                assertTrue(window.getTreeView().selectObject(diagram));
                // The action opens the editor for the diagram selected in the tree, which is why
                // the selection above must succeed.
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                // The one-element array carries the opened view out of the lambda.
                editor[0] = AppContext.applicationContext.getCurrentDiagramView();
            });
            // Flushes the events that opening the editor queued before the canvas is
            // right-clicked.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                JCheckBoxMenuItem toggle = popupToggle(editor[0]);
                // The toggle starts unchecked because the mode is off in a newly opened editor.
                assertFalse(toggle.isSelected());
                toggle.doClick();
                assertTrue(editor[0].getViewInfo().isSetCenterPntMode());
                // Closing the popup makes the next right-click build a fresh popup that shows the
                // mode's current state.
                MenuSelectionManager.defaultManager().clearSelectedPath();

                toggle = popupToggle(editor[0]);
                // The fresh popup shows the toggle checked after the first click.
                assertTrue(toggle.isSelected());
                toggle.doClick();
                assertFalse(editor[0].getViewInfo().isSetCenterPntMode());
                MenuSelectionManager.defaultManager().clearSelectedPath();
            });
        } finally {
            AppContext.setBatchMode(false);
            SwingUtilities.invokeAndWait(window::dispose);
            // Closes the project the launch opened, if one is still current.
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }
}
