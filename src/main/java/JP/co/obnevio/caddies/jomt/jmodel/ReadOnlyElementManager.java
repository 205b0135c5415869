/*
 * Finds the read-only elements of the current store by scanning every entity for ReadOnlyCapable
 * ones that report isReadOnly. Nothing is cached, so each call scans the store again. Clearing
 * walks that freshly built list and makes each element editable.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.ReadOnlyCapable;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 開いているプロジェクトの読み取り専用の要素 (参照先プロジェクトから取り込んだ要素) を扱う。
 */
public class ReadOnlyElementManager {

    private ReadOnlyElementManager() {
    }

    /**
     * 開いているプロジェクトの読み取り専用の要素を返す。
     * @return 読み取り専用の要素。プロジェクトが無いときは空
     */
    public static List getReadOnlyElements() {
        List result = new ArrayList();
        // If there is no project manager or no current store, the result is an empty list, and
        // clearReadOnlyElements then does nothing.
        EntityStore store = AppContext.projectManager != null ? AppContext.projectManager.getCurrentStore() : null;
        if (store == null) {
            return result;
        }
        // Matches go into a new list, so callers can change the result without touching the
        // store's collection.
        for (Iterator it = store.getEntities().iterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof ReadOnlyCapable && ((ReadOnlyCapable) entity).isReadOnly()) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * 開いているプロジェクトの要素をすべて編集できるようにする。
     */
    public static void clearReadOnlyElements() {
        // The loop walks the separate list built by getReadOnlyElements, not the store's entity
        // collection, while setReadOnly runs.
        for (Iterator it = getReadOnlyElements().iterator(); it.hasNext();) {
            ((ReadOnlyCapable) it.next()).setReadOnly(false);
        }
    }
}
