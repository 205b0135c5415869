/*
 * Checks DeleteReferedModelsCommand.isDeletable on an ER model whose Domains package holds a
 * domain and the data type classifier the domain names. setUp points AppContext.preferences at a
 * file in a JUnit temporary directory and installs a new project around a fresh store in the
 * shared ProjectManager. tearDown restores the project, the manager and the preferences. The test
 * only builds the model and queries the command; it never executes it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteReferedModelsCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * Preferences that AppContext held before setUp; tearDown puts them back.
     */
    private PreferenceStore savedPreferences;

    /**
     * JUnit creates this directory for each test and removes it afterwards; preferences.properties
     * in it backs the preferences.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        savedPreferences = AppContext.preferences;
        // Preferences read or written by the code under test go to the temporary file.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
    }

    @Test
    void aDomainIsDeletableButTheDataTypeItNamesIsKept() {
        // an ER model without a data type model: the data types stand beside the domains
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UModelImp er = new UModelImp();
        er.setNameString("ER");
        store.add(er);
        // ER is nested under root, and Domains is nested under ER, with no data type model in
        // between.
        new SimpleModel(store).setNamespace(root, er);
        new SimpleEREntity(store).createEntity(er, "CUSTOMER");
        UModelImp domains = new UModelImp();
        domains.setNameString("Domains");
        store.add(domains);
        new SimpleModel(store).setNamespace(er, domains);
        // INTEGER and ID share the Domains package; only ID is marked as a domain, and its ER
        // domain type is the string INTEGER.
        UClassifier integer = new SimpleClassifier(store).createClassifier(domains, "INTEGER");
        UClassifier id = new SimpleClassifier(store).createClassifier(domains, "ID");
        new SimpleClassifier(store, id).setIsDomain(true);
        new SimpleClassifier(store, id).setERDomainType("INTEGER");
        store.commitTransaction();

        DeleteReferedModelsCommand command = new DeleteReferedModelsCommand();

        // The domain itself may be deleted, but INTEGER, which ID names as its type, may not.
        assertTrue(command.isDeletable(id));
        assertFalse(command.isDeletable(integer));
    }
}
