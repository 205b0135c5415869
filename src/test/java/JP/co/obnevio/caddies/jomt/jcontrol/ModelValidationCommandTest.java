/*
 * Checks model validation on a package that owns two classes both named "Item". isValid reports
 * the clash without execute having run, and execute marks the command FAILED. Once one class is
 * renamed, a fresh command succeeds and reports the model valid. setUp builds the model in one
 * committed transaction and makes it the current project; tearDown puts the previous project back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackageImp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelValidationCommandTest {

    private JomtEntityStore store;

    /**
     * Kept so that a test can rename it and clear the name clash.
     */
    private UClassImp second;

    /**
     * The project that was current before setUp; tearDown restores it so later tests see it again.
     */
    private Project savedProject;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        UPackageImp pkg = new UPackageImp();
        UClassImp first = new UClassImp();
        second = new UClassImp();
        first.setNameString("Item");
        second.setNameString("Item");
        // The ownership links and the store additions happen inside a single transaction.
        store.beginTransaction();
        pkg.addOwnedElement(first);
        pkg.addOwnedElement(second);
        store.add(pkg);
        store.add(first);
        store.add(second);
        store.commitTransaction();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
    }

    @Test
    void duplicateNamesMakeTheModelInvalidWithoutExecute() {
        // isValid alone finds the duplicate; no execute call is needed first.
        assertFalse(new ModelValidationCommand().isValid());
    }

    @Test
    void executeMarksFailureOnlyForAnInvalidModel() {
        ModelValidationCommand invalid = new ModelValidationCommand();
        invalid.execute();
        assertEquals(BaseCommand.FAILED, invalid.getStatus());

        // Renaming inside a transaction to "Item_0" makes the two names differ, so a new command
        // should find the model valid.
        store.beginTransaction();
        second.setNameString("Item_0");
        store.commitTransaction();
        ModelValidationCommand valid = new ModelValidationCommand();
        valid.execute();
        assertTrue(valid.isSucceeded());
        assertTrue(valid.isValid());
    }
}
