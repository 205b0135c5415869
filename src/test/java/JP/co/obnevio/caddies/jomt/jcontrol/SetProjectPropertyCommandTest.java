/*
 * Tests the project property command in two ways. In batch mode, "SetProjectProperty%system"
 * copies the colour preferences into the style map of the project's root model. An alpha-prefixed
 * value is split into a colour and a separate ".alpha" key, and an unreadable value is replaced by
 * "#FFFFFF" in both the project and the preferences. The GUI test launches the application on a
 * saved project and drives it with a Swing timer. The timer edits a colour in the dialog, confirms
 * every option pane, and checks that the reopened dialog shows the new value. Global AppContext
 * state is saved first and restored in finally blocks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectPropertyDialog;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * プロジェクトプロパティ: 設定やダイアログの色がプロジェクトのモデルのスタイルに書かれます。
 */
class SetProjectPropertyCommandTest {

    @TempDir
    Path dir;

    @Test
    void systemModeCopiesTheSettingsColoursIntoTheProjectAndPutsBackUnreadableOnes() {
        // Batch mode, the project manager and the preferences are static and global, so all are
        // saved here and restored in the finally block.
        boolean batch = AppContext.isBatchMode();
        ProjectManager savedManager = AppContext.projectManager;
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.setBatchMode(true);
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        try {
            JomtEntityStore store = new JomtEntityStore();
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            // The root is registered as the project model, and the assertions below read the
            // command's writes from this root's style map.
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            store.commitTransaction();
            AppContext.projectManager.setCurrentProject(new Project(store));
            AppContext.preferences = new PreferenceStore(null);
            // One colour is given with an alpha prefix and one cannot be read as a colour, so both
            // conversion paths run.
            AppContext.preferences.setString("uml.color.class", "#80FF0000");
            AppContext.preferences.setString("uml.color.note", "yellowish");
            int[] commits = {0};
            store.addEntityStoreListener(e -> commits[0]++);

            // The command runs synchronously, and nothing prompts because batch mode is on.
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetProjectProperty%system"));

            assertEquals(1, commits[0]);
            Map styles = root.getStyleMap();
            // "#80FF0000" is stored as two entries: the alpha "80" under its own ".alpha" key, and
            // the colour "#FF0000" without it.
            assertEquals("80", styles.get("uml.color.class.alpha"));
            assertEquals("#FF0000", styles.get("uml.color.class"));
            assertEquals("#FFFFFF", styles.get("uml.color.note"));
            // The replacement for the unreadable value is also written back into the preferences,
            // not only into the project.
            assertEquals("#FFFFFF", AppContext.preferences.getString("uml.color.note"));
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
            AppContext.preferences = savedPreferences;
            AppContext.setBatchMode(batch);
        }
    }

    @Test
    void aColourEditedInTheDialogIsAppliedAfterConfirmationAndTheDialogReopensWithIt() throws Exception {
        // The test needs real windows, so it is skipped when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The application is launched on the event thread and opens the temporary project file
        // written by saveProject.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        List<String> answered = new ArrayList<>();
        List<Object> reopened = new ArrayList<>();
        List<ProjectPropertyDialog> seen = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // execute below blocks in modal dialogs on the event thread. Those dialogs keep
                // dispatching events, so this 30 ms timer can scan the showing windows and answer
                // them.
                Timer timer = new Timer(30, e -> {
                    for (Window w : Window.getWindows()) {
                        if (!w.isShowing()) {
                            continue;
                        }
                        // The seen list keeps each property dialog from being handled twice. The
                        // first one is edited and confirmed; the second, opened again by the
                        // command, is only read and then closed.
                        if (w instanceof ProjectPropertyDialog && !seen.contains(w)) {
                            seen.add((ProjectPropertyDialog) w);
                            JTable table = (JTable) find(w, JTable.class);
                            // rowOf returns -1 when the key is not in the table, and setValueAt
                            // would then fail, which fails the test.
                            int row = rowOf(table, "uml.color.class");
                            if (seen.size() == 1) {
                                table.setValueAt("#00FF00", row, 1);
                                AbstractButton ok = button(w, UIManager.getString("OptionPane.okButtonText"));
                                // The OK click is queued as a later event, so it runs after this
                                // timer callback has returned.
                                SwingUtilities.invokeLater(ok::doClick);
                            } else {
                                reopened.add(table.getValueAt(row, 1));
                                w.dispose();
                            }
                        } else if (w instanceof JDialog) {
                            JOptionPane pane = (JOptionPane) find(w, JOptionPane.class);
                            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                answered.add(String.valueOf(pane.getMessage()));
                                pane.setValue(JOptionPane.YES_OPTION);
                            }
                        }
                    }
                });
                timer.start();
                try {
                    CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetProjectProperty%set"));
                } finally {
                    // The timer is stopped even if execute throws, so it cannot keep answering
                    // windows of later tests.
                    timer.stop();
                }
            });
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            assertEquals("#00FF00", ModelUtil.getModel(store).getStyleMap().get("uml.color.class"));
            assertEquals("#00FF00", AppContext.preferences.getString("uml.color.class"));
            // Two panes appear in order: the confirmation before applying, and the success message
            // after it.
            assertEquals(List.of("Project property apply.", "Project property apply success."), answered);
            // The reopened dialog shows the edited colour exactly once, which proves the value was
            // kept.
            assertEquals(List.of("#00FF00"), reopened);
        } finally {
            // The main window is closed on the event thread, and any project still open is closed
            // so the global manager is left empty.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * Linear search of column 0 for the key; returns the row index, or -1 when no row matches.
     */
    private static int rowOf(JTable table, String key) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (key.equals(table.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search for the first button with exactly this text; returns null when none
     * matches.
     */
    private static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first component of the given type, checking each child
     * before its descendants; returns null when none is found.
     */
    private static Component find(Container parent, Class type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a minimal project, just a root model under PROJECT_MODEL, into the temporary folder
     * so the application has a file to open.
     */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        File file = dir.resolve("colours.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
