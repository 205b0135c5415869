package com.fenralia.jude.api.inf.editor;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * API からの編集のトランザクションを、開いているプロジェクトのストアで扱う。
 */
public final class TransactionManager {

    private TransactionManager() {
    }

    /**
     * @return 開いているプロジェクトのストアがトランザクション中なら true。プロジェクトがなければ false
     */
    public static boolean isInTransaction() {
        JomtEntityStore store = currentStore();
        return store != null && store.isInTransaction();
    }

    /**
     * 開いているプロジェクトのトランザクションを中止し、その中の編集を取り消す。
     * トランザクション中でなければ何もしない。
     */
    public static void abortTransaction() {
        JomtEntityStore store = currentStore();
        if (store != null) {
            store.abortTransaction();
        }
    }

    private static JomtEntityStore currentStore() {
        return AppContext.projectManager != null ? AppContext.projectManager.getCurrentStore() : null;
    }
}
