/*
 * Launches the whole application on the Swing event thread with its preferences kept in a
 * temporary file. It then puts a labelled panel into the lower part of the main window's split
 * pane and toggles it with the "ShowHideExtraView" and "ShowExtraView" actions. Between actions it
 * checks the panel's height, the height saved under the extra-view preference key, and where the
 * divider lands when the panel comes back. All layout work and assertions run in one invokeAndWait
 * block. The finally block disposes the window and closes any current project, because both sit in
 * the shared AppContext.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ManagementViewContainer;
import unnamed.ViewPanel;

/**
 * View > Show/Hide Extra View on the main window's extra view (the pane under the editors).
 */
class ExtraViewCommandsTest {

    @TempDir
    Path dir;

    @Test
    void theExtraViewIsHiddenWithItsHeightRememberedAndShownAgainAtThatHeight() throws Exception {
        // Real frames and layout are needed, so the test is skipped when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[0]));
        // Waits until the events queued during launch have run before the window is read.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A fixed frame size gives the split pane enough height to set aside 150 pixels
                // for the lower part.
                window.getFrame().setSize(800, 600);
                ManagementViewContainer container = window.getManagementViewContainer();
                JSplitPane split = (JSplitPane) container.getComponent();
                ViewPanel extra = new ViewPanel(new JLabel("extra"));
                container.setExtraPanel(extra);
                window.getFrame().validate();
                // Leaves about 150 pixels below the divider, so the panel height measured next
                // should be above 100.
                split.setDividerLocation(split.getHeight() - 150);
                split.validate();
                int shown = extra.getComponent().getHeight();
                assertTrue(shown > 100);

                // The first toggle hides the panel; the action needs no event, so null is passed.
                new ActionAdapter("ShowHideExtraView").actionPerformed(null);
                split.validate();
                assertTrue(extra.getHeight() < 1);
                assertEquals(shown, AppContext.preferences.getInt("jude.managementView.jSplitPane.extraView.height"));

                // The second toggle shows the panel again. If the split's parent is 500 high and
                // shown is 140, the divider is expected at 500 - 140 - 16 = 344.
                new ActionAdapter("ShowHideExtraView").actionPerformed(null);
                split.validate();
                // the divider goes back the remembered height (and the divider's room) above the bottom
                assertEquals(split.getParent().getHeight() - shown - 16, split.getDividerLocation());
                assertTrue(extra.getHeight() > 100);

                // Hides the panel again, then checks that the one-way "ShowExtraView" action
                // brings it back.
                new ActionAdapter("ShowHideExtraView").actionPerformed(null);
                split.validate();
                new ActionAdapter("ShowExtraView").actionPerformed(null);
                split.validate();
                assertTrue(extra.getHeight() > 0);
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            // The current project is shared AppContext state, so it is closed whether or not the
            // assertions passed.
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }
}
