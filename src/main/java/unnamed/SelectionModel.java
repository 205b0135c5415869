/*
 * Keeps an ordered selection without duplicates, plus a list of change listeners. Every mutator
 * swaps in a new list instead of changing the old one in place, and fires a change only when the
 * contents actually differ. fireSelectionChanged is public, so callers can also notify listeners
 * directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 一つの図の中の選択。選択が変わるとリスナーに知らせます。
 */
public class SelectionModel {

    /**
     * After select, add or clear it holds no null and no duplicates, and its order is the order in
     * which items were selected.
     */
    private List selection = new ArrayList();

    private final List listeners = new ArrayList();

    /**
     * @param listener 選択が変わったときに知らせるリスナー
     */
    public void addSelectionListener(ChangeListener listener) {
        // Adding the same listener twice has no effect, so each listener is notified once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener 取り除くリスナー
     */
    public void removeSelectionListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return 選択されているもの (選択した順)
     */
    public Object[] getSelection() {
        return selection.toArray();
    }

    /**
     * @return 選択されているもののリスト (写し)
     */
    public List getSelectedElements() {
        return new ArrayList(selection);
    }

    /**
     * @param object 調べるもの
     * @return 選択されていれば true
     */
    public boolean isSelected(Object object) {
        return selection.contains(object);
    }

    /**
     * 選択を置き換えます。
     *
     * @param objects 新しく選択するもの
     */
    public void setSelection(Object[] objects) {
        // A null array is treated as an empty selection, which clears the selection and fires if
        // anything was selected.
        select(objects == null ? new ArrayList() : Arrays.asList(objects));
    }

    /**
     * 選択を置き換えます。同じものが続けば一つにまとめます。
     *
     * @param objects 新しく選択するもの
     */
    public void select(List objects) {
        List next = new ArrayList();
        for (Object object : objects) {
            // Nulls are dropped and only the first occurrence of each item is kept; for example,
            // [a, null, b, a] becomes [a, b].
            if (object != null && !next.contains(object)) {
                next.add(object);
            }
        }
        // List equality depends on order, so reselecting the same items in a different order still
        // fires.
        if (next.equals(selection)) {
            return;
        }
        selection = next;
        fireSelectionChanged();
    }

    /**
     * 選択に加えます。
     *
     * @param object 加えるもの
     */
    public void add(Object object) {
        if (object == null || selection.contains(object)) {
            return;
        }
        // A fresh list is built rather than appending in place, in line with the other mutators.
        selection = new ArrayList(selection);
        selection.add(object);
        fireSelectionChanged();
    }

    /**
     * 選択を空にします。
     */
    public void clear() {
        if (selection.isEmpty()) {
            return;
        }
        selection = new ArrayList();
        fireSelectionChanged();
    }

    /**
     * 選択が変わったことをリスナーに知らせます。
     */
    public void fireSelectionChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // Notification iterates over a copy, so a listener can add or remove listeners during the
        // loop without breaking it.
        for (Object listener : new ArrayList(listeners)) {
            ((ChangeListener) listener).stateChanged(event);
        }
    }
}
