/*
 * Holds an index's attribute list and its unique and key flags. The flag setters notify the store
 * only when the value changes; setERAttributes notifies it on every call.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ERIndex} の実装。
 */
public class ERIndexImp extends UModelElementImp implements ERIndex {

    private static final long serialVersionUID = 1L;

    private List erAttributes = new ArrayList();

    private boolean unique;

    private boolean key;

    public ERIndexImp() {
    }

    public List getERAttributes() {
        return Collections.unmodifiableList(erAttributes);
    }

    /**
     * 対象の属性を並びごと置き換える。
     */
    public void setERAttributes(List attributes) {
        // Unlike the flag setters, this records a change on every call, even when the contents are
        // equal.
        EntityStore.recordChange(this);
        setChanged();
        // The caller's list is copied, so later edits to it do not reach the index; a null list
        // throws NullPointerException from the ArrayList constructor.
        erAttributes = new ArrayList(attributes);
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        if (this.unique != unique) {
            EntityStore.recordChange(this);
            setChanged();
            this.unique = unique;
        }
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        if (this.key != key) {
            EntityStore.recordChange(this);
            setChanged();
            this.key = key;
        }
    }
}
