/*
 * Checks that the main window's undo and redo actions follow the undo history of the current
 * project. The test puts one edit into a fresh project, builds the main window on the event
 * thread, and installs a new application context whose main frame is that window. It then reads
 * both actions from the window after each change to the history. It runs only with a display and
 * when the window's peer class can be loaded, and the finally block puts the old context back,
 * closes the project and disposes the window.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;

class UndoActionUpdaterTest {

    @Test
    void undoAndRedoActionsFollowTheCurrentProjectsHistory(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Skipped, not failed, when the peer class named in the product properties cannot be
        // loaded.
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        ApplicationContext oldContext = AppContext.applicationContext;
        Project project = new Project(new JomtEntityStore());
        AppContext.projectManager.setCurrentProject(project);
        // A single fresh edit makes undo possible and redo impossible, which is the first state
        // asserted below.
        project.getUndoManager().addEdit(new AbstractUndoableEdit());
        // One-slot array, so the lambda run on the event thread can hand the window back to this
        // thread.
        ManagementView[] main = new ManagementView[1];
        SwingUtilities.invokeAndWait(() -> main[0] = new ManagementView());
        try {
            // Set inside the try block, so the finally block restores the saved context even when
            // a check fails.
            AppContext.applicationContext = new ApplicationContext();
            AppContext.applicationContext.setMainFrame(main[0]);
            Action undo = main[0].getAction(UndoActionUpdater.UNDO_COMMAND);
            Action redo = main[0].getAction(UndoActionUpdater.REDO_COMMAND);

            AppContext.undoActionUpdater.update();
            assertTrue(undo.isEnabled());
            assertFalse(redo.isEnabled());

            // Undoing the only edit moves it to the redo side, so undo turns off and redo turns
            // on.
            project.getUndoManager().undo();
            AppContext.undoActionUpdater.update();
            assertFalse(undo.isEnabled());
            assertTrue(redo.isEnabled());

            // clearing the history disables both
            project.clearAllUndoableEdit();
            // No update() call comes before these checks: they rely on clearing the history
            // refreshing both actions itself.
            assertFalse(undo.isEnabled());
            assertFalse(redo.isEnabled());
        } finally {
            AppContext.applicationContext = oldContext;
            AppContext.projectManager.closeProject(project);
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    /**
     * True only when Class.forName finds the class, which also runs its static initialisation.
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
