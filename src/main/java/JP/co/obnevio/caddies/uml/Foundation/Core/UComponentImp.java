/*
 * Keeps a component's resident element ownerships as a list with no nulls or duplicates. Adding or
 * removing changes only this side; no call is made on the UElementOwnership. Changes go through
 * EntityStore.recordChange and setChanged, and the list is replaced rather than edited.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UComponent} の実装.
 */
public class UComponentImp extends UClassifierImp implements UComponent {
    private static final long serialVersionUID = 1L;

    private List residentElements = new ArrayList();

    /** 空の要素を作る. */
    public UComponentImp() {
    }

    public List getResidentElements() {
        return residentElements;
    }

    public void addResidentElement(UElementOwnership element) {
        if (element == null || residentElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Uses a fresh list, so callers holding an earlier result of getResidentElements see no
        // change.
        residentElements = new ArrayList(residentElements);
        residentElements.add(element);
    }

    public void removeResidentElement(UElementOwnership element) {
        if (!residentElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        residentElements = new ArrayList(residentElements);
        residentElements.remove(element);
    }

    public void removeAllResidentElements() {
        for (Object o : new ArrayList(residentElements)) {
            removeResidentElement((UElementOwnership) o);
        }
    }

    public List getAllResidentElements() {
        // Returns a new copy, so editing the result leaves the component unchanged, unlike
        // getResidentElements.
        return new ArrayList(getResidentElements());
    }
}
