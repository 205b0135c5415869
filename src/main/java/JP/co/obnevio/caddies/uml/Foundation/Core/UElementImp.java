/*
 * Base model element that holds an id and a read-only flag, with Observable change marking and
 * undo snapshots. storeState and restoreState use reflection to walk every non-static,
 * non-transient instance field, from the runtime class up to but not including Observable, so
 * subclass fields are snapshotted with no extra code. Setters here and in subclasses share one
 * order: return when the same value is passed, call EntityStore.recordChange while the old value
 * is still in place, mark the element changed, then assign. clone copies an element by feeding a
 * snapshot into a fresh instance.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.UUID;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * {@link UElement} の実装. ストアのエンティティとして, 各クラスのインスタンス・フィールドを
 * storeState で Hashtable に写し, restoreState で戻す.
 */
public class UElementImp extends Observable implements UElement, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Hashtable に null を入れられないため, null の代わりに入れる印. */
    private static final String NULL = "<null>";

    private String id = UUID.nextId();
    private boolean readOnly;

    /** 空の要素を作る. */
    public UElementImp() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        if (this.id == id) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.id = id;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        if (this.readOnly == readOnly) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.readOnly = readOnly;
    }

    /**
     * Made public so callers holding a UElement can set the Observable changed flag; it does not
     * notify observers.
     */
    public synchronized void setChanged() {
        super.setChanged();
    }

    public void storeState(Hashtable state) {
        for (Field f : stateFields()) {
            try {
                Object value = f.get(this);
                // Lists and maps are copied shallowly, so later edits to the live collection leave
                // the snapshot as it was.
                if (value instanceof List) {
                    value = new ArrayList((List) value);
                } else if (value instanceof Map) {
                    value = new HashMap((Map) value);
                }
                state.put(key(f), value == null ? NULL : value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void restoreState(Hashtable state) {
        for (Field f : stateFields()) {
            // A key missing from the table leaves its field untouched, so a partial snapshot
            // restores only what it holds.
            if (!state.containsKey(key(f))) {
                continue;
            }
            Object value = state.get(key(f));
            try {
                f.set(this, value == NULL ? null : value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        setChanged();
    }

    /**
     * 同じ内容で新しい ID の要素を作る. リストは複製し, Observer は引き継がない.
     */
    public Object clone() {
        try {
            // The runtime class needs an accessible no-argument constructor, or the reflective
            // failure is rethrown as IllegalStateException. Referenced elements are shared rather
            // than copied, and their own lists are not told about the copy.
            UElementImp copy = getClass().getDeclaredConstructor().newInstance();
            Hashtable state = new Hashtable();
            storeState(state);
            copy.restoreState(state);
            copy.id = UUID.nextId();
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }

    /**
     * Qualifying by the declaring class keeps a subclass field from clashing with a same-named
     * superclass field; UFeatureImp.owner becomes
     * JP.co.obnevio.caddies.uml.Foundation.Core.UFeatureImp.owner.
     */
    private static String key(Field f) {
        return f.getDeclaringClass().getName() + "." + f.getName();
    }

    private List<Field> stateFields() {
        List<Field> result = new ArrayList<Field>();
        for (Class c = getClass(); c != Observable.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }
}
