/*
 * Checks the command that gives a project's elements and presentations new identifiers. setUp
 * builds a small model: a root model, one classifier, a class diagram and one presentation of the
 * classifier. It then takes a snapshot of every identifier, and each test runs the command through
 * CommandExecutor and compares. setUp swaps the globals in AppContext (batch mode, application
 * context, project manager and its current project), and tearDown restores them in reverse order.
 * A store listener counts commits, which is how the tests show the reset ran in exactly one
 * transaction or in none. Tests that need a window go through inAWindow and are skipped when no
 * display is present.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reset All Model ID: jude.reset_id_command (ResetModelID) gives every element and presentation a new ID.
 */
class ResetAllModelIDCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    /**
     * Counts store events. The listener is added only after setUp's own commit, so building the
     * model is not counted and only the command's transactions show up.
     */
    private int commits;

    /**
     * Identifiers from ids(), taken at the end of setUp in the order the store returns them.
     */
    private List<String> before;

    @BeforeEach
    void setUp() {
        // Batch mode is saved before it is turned on, so tearDown can put back whatever it was.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // ProjectManager is a shared instance, so its current project is saved before a new one
        // replaces it.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simple.addPresentation(box, order);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        before = ids();
    }

    @AfterEach
    void tearDown() {
        // The current project is put back on the test's manager before the manager itself is
        // swapped back. Reversing the two would set the saved project on the saved manager
        // instead.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Collects the identifier of each model element and each presentation, in store order, and
     * skips any other entity. The list has one entry per element or presentation, so two that
     * share an identifier give two equal entries.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Object e : store.getEntities()) {
            if (e instanceof UElement) {
                ids.add(((UElement) e).getId());
            } else if (e instanceof IUPresentation) {
                ids.add(((IUPresentation) e).getId());
            }
        }
        return ids;
    }

    @Test
    void withoutConfirmationEveryElementAndPresentationGetsANewDistinctIdInOneTransaction() {
        // The text after '%' is the command's argument. In this test "false" runs the reset
        // without asking first.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetAllModelID%false"));

        // One commit shows the whole reset is a single transaction. Equal sizes show nothing was
        // added or dropped. The set shows the new identifiers are distinct, and the loop shows
        // none of the old ones survives.
        assertEquals(1, commits);
        List<String> after = ids();
        assertEquals(before.size(), after.size());
        Set<String> distinct = new HashSet<>(after);
        assertEquals(after.size(), distinct.size());
        for (String id : before) {
            assertFalse(distinct.contains(id), id);
        }
    }

    @Test
    void aConfirmationThatIsNotAnsweredYesResetsNothing() {
        // batch mode skips the confirmation, which is not a yes
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetAllModelID"));

        assertEquals(0, commits);
        // Comparing whole lists checks both values and order, so no identifier was rewritten.
        assertEquals(before, ids());
    }

    @Test
    void withAWindowTheProjectViewIsRebuiltOnTheProjectAfterTheReset(@TempDir Path dir) throws Throwable {
        inAWindow(dir, () -> {
            TreeView tree = AppContext.applicationContext.getProjectView().getTreeView();
            // The tree root shown before the reset. Afterwards the view must show a different root
            // while still reading the same store.
            Object shown = tree.getTreeTableModel().getRoot();

            CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetAllModelID%false"));

            assertEquals(1, commits);
            assertSame(store, tree.getStore());
            assertNotSame(shown, tree.getTreeTableModel().getRoot());
        });
    }

    @Test
    void withAutoSaveOnTheResetProjectIsSavedToItsFile(@TempDir Path dir) throws Throwable {
        File file = dir.resolve("orders.asta").toFile();
        store.setFilePath(file.getPath());
        inAWindow(dir, () -> {
            // With these two settings the reset is followed by a save, which the two assertions
            // below check.
            AppContext.preferences.setBoolean("file.auto_save", true);
            AppContext.preferences.setInt("file.auto_save.timing", 1);

            CommandExecutor.getInstance().execute(CommandFactory.createCommand("ResetAllModelID%false"));

            assertFalse(store.isModified());
            // The file is loaded fresh, and its root identifier must equal the root's identifier
            // after the reset. So the file holds the new identifiers, not the ones from before.
            assertEquals(store.getRootModel().getId(), ProjectLoader.load(file, true).doc.getRootModel().getId());
        });
    }

    /** 窓 (プロジェクトビュー) のある状態で job を実行します。 */
    private void inAWindow(Path dir, Executable job) throws Throwable {
        // Without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        ViewManager savedViewManager = AppContext.viewManager;
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // A one-element array lets the lambda run on the Swing event thread hand the built view
        // back.
        ManagementView[] main = new ManagementView[1];
        // The main view is created and built on the event thread, and invokeAndWait blocks until
        // that is done.
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new ManagementView();
            main[0].buildView();
        });
        try {
            AppContext.applicationContext.setMainFrame(main[0]);
            AppContext.viewManager = ViewManager.getInstance();
            // Batch mode is off only while the job runs, so the command takes its windowed path.
            // The finally block turns batch mode back on first.
            AppContext.setBatchMode(false);
            job.execute();
        } finally {
            AppContext.setBatchMode(true);
            AppContext.ProjectViewManager.setCurrentProject(null);
            AppContext.viewManager = savedViewManager;
            AppContext.preferences = savedPreferences;
            // The window is disposed on the event thread as well.
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }
}
