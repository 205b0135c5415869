/*
 * Adds a list of indexes to an entity and derives the entity's primary keys from its attributes.
 * Index edits go through addERIndex and removeERIndex, which notify the store and replace the list
 * instead of mutating it, so views from getERIndexes stay as they were.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link EREntity} の実装。
 */
public class EREntityImp extends UClassifierImp implements EREntity {

    private static final long serialVersionUID = 1L;

    private List erIndexes = new ArrayList();

    public EREntityImp() {
    }

    public List getERIndexes() {
        return Collections.unmodifiableList(erIndexes);
    }

    /**
     * インデックスを加える。
     */
    public void addERIndex(ERIndex index) {
        // Null and an index already present are ignored, so the list never holds duplicates or
        // null.
        if (index == null || erIndexes.contains(index)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        erIndexes = new ArrayList(erIndexes);
        erIndexes.add(index);
    }

    /**
     * インデックスを外す。
     */
    public void removeERIndex(ERIndex index) {
        if (!erIndexes.contains(index)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        erIndexes = new ArrayList(erIndexes);
        erIndexes.remove(index);
    }

    public List getPrimaryKeys() {
        // Built afresh on each call, in feature order. Features that are not ERAttribute, or not
        // marked as primary key, are skipped, so an entity without keys yields an empty list.
        List result = new ArrayList();
        for (Iterator it = getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (feature instanceof ERAttribute && ((ERAttribute) feature).isPrimaryKey()) {
                result.add(feature);
            }
        }
        return result;
    }
}
