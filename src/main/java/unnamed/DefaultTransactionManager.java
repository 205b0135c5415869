/*
 * Maps the API's transaction calls onto the open project's entity store. Begin and end go through
 * the current store, while abort and the in-transaction check go through the static
 * TransactionManager.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;

import com.fenralia.jude.api.inf.editor.ITransactionManager;
import com.fenralia.jude.api.inf.editor.TransactionManager;
import com.fenralia.jude.api.inf.project.ProjectAccessor;

/**
 * API のトランザクションを、開いているプロジェクトのストアのトランザクションで行う。
 */
public class DefaultTransactionManager implements ITransactionManager {

    /**
     * @param accessor このマネージャーを持つプロジェクトアクセサ
     */
    public DefaultTransactionManager(ProjectAccessor accessor) {
    }

    /**
     * @throws BadTransactionException プロジェクトが開かれていないとき、すでにトランザクション中のとき
     */
    public void beginTransaction() {
        currentStore().beginTransaction();
    }

    /**
     * @throws BadTransactionException プロジェクトが開かれていないとき、トランザクション中でないとき
     */
    public void endTransaction() {
        currentStore().commitTransaction();
    }

    /**
     * Abort and the state query don't look up the store, so they don't throw when no project is
     * open.
     */
    public void abortTransaction() {
        TransactionManager.abortTransaction();
    }

    public boolean isInTransaction() {
        return TransactionManager.isInTransaction();
    }

    /**
     * Looks up the store on every call so a project switched since construction is used, and turns
     * a missing project into BadTransactionException.
     */
    private JomtEntityStore currentStore() {
        JomtEntityStore store = ProjectManager.getInstance().getCurrentStore();
        if (store == null) {
            throw new BadTransactionException("no project");
        }
        return store;
    }
}
