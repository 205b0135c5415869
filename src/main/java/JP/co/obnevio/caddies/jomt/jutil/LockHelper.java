/*
 * Releases the edit locks of elements that are no longer in the entity store after a deletion, and
 * keeps the locks of elements that remain. unlock first collects the ids of every UElement in the
 * store, then checks each locked id against that set.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.LockDatabase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 編集ロックの後始末を行うユーティリティ.
 */
public class LockHelper {

    private LockHelper() {
    }

    /**
     * ストアから消えた要素のロックを外す.
     * ストアにまだある要素のロックはそのまま残す.
     *
     * @param lock ロックの記録
     * @param entityStore 削除後のストア
     */
    public static void unlock(LockDatabase lock, EntityStore entityStore) {
        if (lock == null || entityStore == null) {
            return;
        }
        Set presentIds = new HashSet();
        for (Iterator it = entityStore.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof UElement) {
                presentIds.add(((UElement) entity).getId());
            }
        }
        // The loop runs over a copy of the locked ids, so unlocking inside the loop does not alter
        // the collection being iterated.
        List locked = new ArrayList(lock.getLockedIds());
        for (Iterator it = locked.iterator(); it.hasNext();) {
            String id = (String) it.next();
            // Ids are matched with equals through the HashSet, so a lock is kept whenever any
            // UElement in the store has that id.
            if (!presentIds.contains(id)) {
                lock.unlock(id);
            }
        }
    }
}
