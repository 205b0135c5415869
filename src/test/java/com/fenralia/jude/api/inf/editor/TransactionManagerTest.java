/*
 * Checks that aborting through TransactionManager undoes an edit made inside a transaction on the
 * entity store of the current project. The test commits a class into a store, installs that store
 * as the current project, then begins a second transaction directly on the store. It expects
 * TransactionManager to see that transaction, end it on abort, and restore the name to the last
 * committed value.
 */
package com.fenralia.jude.api.inf.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * 開いているプロジェクトでの編集を API のトランザクション中止で取り消す。
 */
class TransactionManagerTest {

    /**
     * JUnit creates a new instance for each test, so this captures whatever project was current
     * before the test replaced it, and restoreProject puts it back.
     */
    private Project savedProject = AppContext.projectManager.getCurrentProject();

    @AfterEach
    void restoreProject() {
        AppContext.projectManager.setCurrentProject(savedProject);
    }

    @Test
    void abortUndoesTheEditOfTheOpenProject() {
        JomtEntityStore store = new JomtEntityStore();
        UClassImp item = new UClassImp();
        item.setNameString("Item");
        store.beginTransaction();
        store.add(item);
        store.commitTransaction();
        AppContext.projectManager.setCurrentProject(new Project(store));

        // The transaction is begun on the store itself rather than through TransactionManager, so
        // isInTransaction reports the state of the store behind the current project.
        store.beginTransaction();
        item.setNameString("Renamed");
        assertTrue(TransactionManager.isInTransaction());
        TransactionManager.abortTransaction();

        assertFalse(TransactionManager.isInTransaction());
        assertEquals("Item", item.getNameString());
    }
}
