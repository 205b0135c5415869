/*
 * An end-to-end GUI test that saves a project holding only a root model and launches the full
 * application on it from the event thread. It then adds a stereotype definition to the project
 * profile and runs EditStereotypeDefinitionCommand twice: once answered with cancel and once with
 * OK and a new stereotype name. Before each command, answerDialog starts a Swing Timer that finds
 * the dialog, types into the field that still shows "boundary", and clicks the button whose label
 * comes from UIManager. The test is skipped in a headless environment. The finally block clears
 * the profiles, disposes the main window and closes any current project.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.StereotypeDefinitionDialog;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ステレオタイプ定義の編集: ダイアログで変えた定義が、一つのトランザクションでプロジェクトに書かれます。
 */
class EditStereotypeDefinitionCommandTest {

    /**
     * Holds the saved project file and the preferences file for this test.
     */
    @TempDir
    Path dir;

    @Test
    void aStereotypeRenamedInTheDialogIsStoredInTheProjectAndCancelChangesNothing() throws Exception {
        // Skips the test without a display, because both the application window and the modal
        // dialog must really be shown.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The project is saved first so that launch can open it from the path passed as its only
        // argument.
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // invokeAndWait returns only after launch has run on the event thread, so the management
        // view can be read right after.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        UMLProfileManager profiles = UMLProfileManager.instance();
        // "def-1" is the id expected in the first column of the stored entry.
        StereotypeDefinition definition = new StereotypeDefinition("def-1");
        definition.setStereotype("boundary");
        definition.setDefinition("a boundary class");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        // The icon is a 4x4 PNG encoded in memory. getIconContent captures its stored form so it
        // can be compared with the saved entry.
        definition.setIcon(new ByteArrayInputStream(png.toByteArray()));
        String icon = definition.getIconContent();
        // The definition is added to the profile manager only. The first check below shows that
        // nothing is in the store under the profile name until a command succeeds.
        profiles.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME).addStereotypeDefinition(definition);
        try {
            // Both commands run in one invokeAndWait. Each execute opens the dialog that the timer
            // armed just before it answers.
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;

                EditStereotypeDefinitionCommand cancelled = new EditStereotypeDefinitionCommand();
                cancelled.setDefinition(definition);
                // Text is typed but cancel is pressed, so the stereotype must stay "boundary" and
                // the store must still have no profile entry.
                answerDialog("ignored", "OptionPane.cancelButtonText");
                CommandExecutor.getInstance().execute(cancelled);
                assertEquals("boundary", definition.getStereotype());
                assertEquals(null, store.lookup(UMLProfileManager.PROJECT_PROFILE_NAME));

                EditStereotypeDefinitionCommand cmd = new EditStereotypeDefinitionCommand();
                cmd.setDefinition(definition);
                answerDialog("screen", "OptionPane.okButtonText");
                CommandExecutor.getInstance().execute(cmd);

                assertEquals(BaseCommand.SUCCEEDED, cmd.getStatus());
                assertEquals("screen", definition.getStereotype());
                // The store keeps a list of Object[] rows under the profile name. Columns 0, 2, 3
                // and 5 are checked for the id, the new stereotype, the unchanged definition and
                // the icon.
                List entries = (List) store.lookup(UMLProfileManager.PROJECT_PROFILE_NAME);
                assertNotNull(entries);
                Object[] entry = (Object[]) entries.get(0);
                assertEquals("def-1", entry[0]);
                assertEquals("screen", entry[2]);
                assertEquals("a boundary class", entry[3]);
                assertEquals(icon, entry[5], "no icon file chosen: the icon stays");
            });
        } finally {
            // Cleanup runs even when an assertion fails, so the project profile and the window do
            // not carry over to other tests.
            profiles.clearProfiles();
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            // Only a project that is still current is closed.
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /** ダイアログが開いたら、ステレオタイプの欄に text を入れてボタン button を押す。 */
    private static void answerDialog(String text, String button) {
        // The timer is created without a listener because the listener added next refers to the
        // timer itself to stop it.
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a hide that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // seen counts the ticks on which a showing dialog is found. The first such tick
                // only increments it, and a later tick answers.
                if (w instanceof StereotypeDefinitionDialog && w.isShowing() && seen[0]++ > 0) {
                    timer.stop();
                    // Both lookups assume the component exists. The field is found by its current
                    // text, so it must still show the old stereotype at this point.
                    JTextField stereotype = (JTextField) find(w, JTextField.class, "boundary");
                    stereotype.setText(text);
                    ((AbstractButton) find(w, AbstractButton.class, UIManager.getString(button))).doClick();
                }
            }
        });
        timer.start();
    }

    /**
     * Searches the component tree depth-first and returns the first component of the given type
     * whose text equals text, or null. Only text fields and buttons supply text; any other
     * component compares against null and never matches.
     */
    private static Component find(Container parent, Class type, String text) {
        for (Component c : parent.getComponents()) {
            // The text is compared as text.equals(...), so a component whose text is null never
            // matches, and a null text argument would throw.
            if (type.isInstance(c) && text.equals(c instanceof JTextField ? ((JTextField) c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a store with a root model registered as the project model and saves it as
     * profiles.asta in the temporary directory. The returned file is what the application is
     * launched on.
     */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        File file = dir.resolve("profiles.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
