/*
 * Tests four save paths: SavePrj to the project's own file, the Save As sequence on an untitled
 * project, SaveAsPrj with a given path, and the two commands that switch auto save. setUp builds a
 * root model with one package named Customer and a diagram showing it, then makes that store the
 * current project. It also swaps the application context and the preferences for ones backed by
 * the temporary directory. tearDown restores them and turns batch mode off. assertLoadsBack reads
 * a saved file with ProjectLoader and checks the root identifier, the package and its
 * presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavePrjCommandTest {

    @TempDir
    Path dir;

    private JomtEntityStore store;

    private UModel root;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedApplication;

    private PreferenceStore savedPreferences;

    @BeforeEach
    void setUp() {
        // Batch mode is on for every test, so a command that would open a dialog takes its
        // non-interactive path; the untitled test relies on this.
        AppContext.setBatchMode(true);
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedApplication = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage customer = new SimplePackage(store).createPackage(root, "Customer");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        PackagePresentation box = new PackagePresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, customer);
        store.commitTransaction();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The shared manager's current project is saved before it is replaced.
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedApplication;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(false);
    }

    /**
     * Loads the file apart from the current project. It checks that the root keeps its identifier,
     * that exactly one owned element is named Customer, and that this element still has its one
     * presentation from the diagram.
     */
    private void assertLoadsBack(File file) throws Exception {
        JomtEntityStore loaded = ProjectLoader.load(file, true).doc;
        assertEquals(root.getId(), loaded.getRootModel().getId());
        List found = loaded.getRootModel().getOwnedElements(new UName("Customer"));
        assertEquals(1, found.size());
        assertEquals("Customer", ((UModelElement) found.get(0)).getNameString());
        assertEquals(1, ((UModelElement) found.get(0)).getPresentations().size());
    }

    @Test
    void savePrjByNameWritesTheProjectToItsFile() throws Exception {
        File file = dir.resolve("p.asta").toFile();
        store.setFilePath(file.getPath());
        // Marked modified so the assertion after the save shows that the command cleared the flag.
        store.setModified(true);

        BaseCommand cmd = CommandFactory.createCommand("SavePrj");
        assertTrue(cmd instanceof SavePrjCommand);
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertFalse(store.isModified());
        assertLoadsBack(file);
    }

    @Test
    void untitledProjectGoesToSaveAsWhichCancelsWithoutADialog() {
        // Run directly, not through CommandFactory. In batch mode its Save As step ends as
        // CANCELED instead of showing a file dialog.
        SavePrjSeqCommand cmd = new SavePrjSeqCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(BaseCommand.CANCELED, cmd.getStatus());
        assertFalse(cmd.getSaveSucceeded());
        // The store keeps its untitled path, and no file is written.
        assertEquals("no_title", store.getFilePath());
        assertFalse(dir.resolve("p.asta").toFile().exists());
    }

    @Test
    void saveAsWithAPathSavesThereAndKeepsThatPath() throws Exception {
        // The path has no extension. The command appends Project.FILE_EXTENTION_ASTA, and the
        // store takes the extended path.
        File file = dir.resolve("copy").toFile();

        BaseCommand cmd = CommandFactory.createCommand("SaveAsPrj%" + file.getPath());
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        File saved = new File(file.getPath() + Project.FILE_EXTENTION_ASTA);
        assertEquals(saved.getPath(), store.getFilePath());
        assertLoadsBack(saved);
    }

    @Test
    void theSaveButtonInAutoSaveModeTurnsAutoSaveOffAndKeepsThatSetting() throws Exception {
        AppContext.preferences.setBoolean("file.auto_save", true);
        // Written to the file first, so the check on a newly read PreferenceStore shows that the
        // command saved the switched-off setting back.
        AppContext.preferences.save();

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SavePrjWithModeChange"));

        assertFalse(AppContext.preferences.getBoolean("file.auto_save"));
        PreferenceStore stored = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        assertFalse(stored.getBoolean("file.auto_save"));
    }

    @Test
    void theSaveButtonOutOfAutoSaveModeTurnsAutoSaveOnAndSavesTheProject() throws Exception {
        File file = dir.resolve("p.asta").toFile();
        store.setFilePath(file.getPath());
        store.setModified(true);

        // auto_save was never set in this test's fresh preferences. The command turns it on and
        // also saves the modified project.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("AutoSavePrjWithModeChange"));

        assertTrue(AppContext.preferences.getBoolean("file.auto_save"));
        assertFalse(store.isModified());
        assertLoadsBack(file);
    }
}
