/*
 * Checks renaming a classifier from the model tree. A name that a sibling classifier already uses
 * is refused: no transaction is left open and the old name stays. A name that is not yet used is
 * applied. setUp turns batch mode on and installs the singleton ProjectManager with a project over
 * a fresh store, saving each previous value; tearDown restores them in reverse order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModifyNameCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        // Batch mode keeps the refused rename from stopping the test on a dialog that waits for a
        // click.
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The singleton manager replaces whatever manager an earlier test left installed; the
        // original is saved so tearDown can put it back.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void renameFromTheTreeIsRefusedForATakenNameAndAppliedOtherwise() {
        // Both classifiers are created in the root namespace, so "Order" is already taken when
        // item is renamed to it.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        store.commitTransaction();

        ModifyNameCommand taken = new ModifyNameCommand();
        taken.setModelElement(item);
        taken.setNewName("Order");
        // Marks the rename as coming from the model tree, which is the path under test.
        taken.setSource("FromTree");
        CommandExecutor.getInstance().execute(taken);

        assertEquals(BaseCommand.FAILED, taken.getStatus());
        // The failed command must have ended its transaction, so the store is free for the next
        // command below.
        assertFalse(store.isInTransaction());
        assertEquals("Item", item.getNameString());

        ModifyNameCommand free = new ModifyNameCommand();
        free.setModelElement(item);
        // "Order:Line" contains "Order" but differs from it as a whole name, so it is not taken
        // and the rename succeeds with the colon included.
        free.setNewName("Order:Line");
        free.setSource("FromTree");
        CommandExecutor.getInstance().execute(free);

        assertEquals(BaseCommand.SUCCEEDED, free.getStatus());
        assertEquals("Order:Line", item.getNameString());
    }
}
