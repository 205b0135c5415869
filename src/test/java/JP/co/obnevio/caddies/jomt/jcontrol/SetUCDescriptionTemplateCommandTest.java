/*
 * Tests the SetUCDescriptionTemplate command and the lookup of the applied template. setUp points
 * user.home at a temporary folder and writes a user template file there that defines one template,
 * "Short", with two items. It also swaps in a fresh context, preferences, project manager and
 * empty project. answer() installs a timer that waits for the modal dialog, records what both
 * lists show, selects a template by name and presses a button. It must be called before execute,
 * because execute blocks until the dialog closes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.UCDescriptionTemplateDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SetUCDescriptionTemplate by name: its dialog lists the built-in template and the user's, and OK
 * applies the chosen one (kept in the preferences); Cancel changes nothing.
 */
class SetUCDescriptionTemplateCommandTest {

    @TempDir
    Path dir;

    private String savedHome;

    private PreferenceStore savedPreferences;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private ApplicationContext savedContext;

    private List shownTemplates;

    private List shownItems;

    @BeforeEach
    void setUp() throws Exception {
        // The assumption comes before any state is saved. When it skips the test, savedHome stays
        // null and tearDown returns at once.
        assumeFalse(GraphicsEnvironment.isHeadless());
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedHome = System.getProperty("user.home");
        // user.home is redirected before the settings directory is asked for; its original value
        // is kept so tearDown can restore it.
        System.setProperty("user.home", dir.toString());
        File settings = new File(SystemSettings.getUserSettingsDirectory());
        settings.mkdirs();
        // The file lists one template id, "short", with its display name and two item keys. The
        // dialog is expected to show these items as "Precondition" and "Basic flow".
        Files.writeString(new File(settings, UCDescriptionTemplate.USER_FILE).toPath(),
                "ucdescription.templates=short\n"
                + "ucdescription.template.short.name=Short\n"
                + "ucdescription.template.short.items=precondition base_sequence\n");
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(new JomtEntityStore()));
    }

    @AfterEach
    void tearDown() {
        // A null savedHome means setUp stopped at the headless assumption, so there is nothing to
        // restore.
        if (savedHome == null) {
            return;
        }
        System.setProperty("user.home", savedHome);
        AppContext.preferences = savedPreferences;
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void okAppliesTheChosenUserTemplateAndCancelKeepsIt() throws Exception {
        // Before any choice is made, the built-in "Default" template is the applied one.
        assertEquals("Default", UCDescriptionTemplate.getAppliedTemplate().getName());

        // The answer is armed before execute, because execute does not return while the modal
        // dialog is open.
        answer("Short", UIManager.getString("OptionPane.okButtonText"));
        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance()
                .execute(CommandFactory.createCommand("SetUCDescriptionTemplate")));

        // The built-in template is listed first, followed by the one from the user file.
        assertEquals(Arrays.asList("Default", "Short"), shownTemplates);
        assertEquals(Arrays.asList("Precondition", "Basic flow"), shownItems);
        assertEquals("Short", UCDescriptionTemplate.getAppliedTemplate().getName());
        // The choice is kept in the preferences under APPLIED_KEY, which is where
        // getAppliedTemplate reads it.
        assertEquals("Short", AppContext.preferences.getString(UCDescriptionTemplate.APPLIED_KEY));

        // "Default" is selected, but Cancel is pressed, so the selection must not be applied.
        answer("Default", UIManager.getString("OptionPane.cancelButtonText"));
        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance()
                .execute(CommandFactory.createCommand("SetUCDescriptionTemplate")));

        assertEquals("Short", UCDescriptionTemplate.getAppliedTemplate().getName());
    }

    @Test
    void anAppliedTemplateThatNoLongerExistsFallsBackToTheFirst() {
        // A stored name that matches no template: the lookup must not fail and falls back to the
        // first entry in the list.
        AppContext.preferences.setString(UCDescriptionTemplate.APPLIED_KEY, "Removed");

        assertEquals("Default", UCDescriptionTemplate.getAppliedTemplate().getName());
    }

    /** When the dialog opens: note what it lists, choose the template by name, press the button. */
    private void answer(String template, String button) {
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a hide that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // The counter makes the first matching tick only count the dialog; the second tick
                // acts and stops the timer, so each call answers one dialog once.
                if (w instanceof UCDescriptionTemplateDialog && w.isShowing() && seen[0]++ > 0) {
                    timer.stop();
                    List lists = new ArrayList();
                    collect(w, JList.class, lists);
                    // The dialog's lists are taken in depth-first order, expected as templates
                    // first and then the items of the selected template.
                    JList templates = (JList) lists.get(0);
                    shownTemplates = names(templates.getModel());
                    templates.setSelectedIndex(shownTemplates.indexOf(template));
                    // The items are read after the selection changes, so they belong to the chosen
                    // template.
                    shownItems = names(((JList) lists.get(1)).getModel());
                    List buttons = new ArrayList();
                    collect(w, AbstractButton.class, buttons);
                    // Every button whose text equals the label is clicked, not just the first one.
                    for (Object b : buttons) {
                        if (button.equals(((AbstractButton) b).getText())) {
                            ((AbstractButton) b).doClick();
                        }
                    }
                }
            }
        });
        timer.start();
    }

    /**
     * Converts each list element to its toString form, in model order.
     */
    private static List names(ListModel model) {
        List names = new ArrayList();
        for (int i = 0; i < model.getSize(); i++) {
            names.add(model.getElementAt(i).toString());
        }
        return names;
    }

    /**
     * Adds every component of the type, depth-first. It also descends into components that
     * matched, so nested matches are found too.
     */
    private static void collect(Container parent, Class type, List found) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }
}
