/*
 * Adds to UInstanceImp a list of resident component instances. The list is one-sided: adding and
 * removing change only this node's list and never call the component instance.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UNodeInstance} の実装.
 */
public class UNodeInstanceImp extends UInstanceImp implements UNodeInstance {
    private static final long serialVersionUID = 1L;

    private List residents = new ArrayList();

    /** 空の要素を作る. */
    public UNodeInstanceImp() {
    }

    public List getResidents() {
        return residents;
    }

    public void addResident(UComponentInstance element) {
        if (element == null || residents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Copied before adding, so a list returned earlier by getResidents is unchanged; null and
        // duplicates were rejected above.
        residents = new ArrayList(residents);
        residents.add(element);
    }

    public void removeResident(UComponentInstance element) {
        if (!residents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        residents = new ArrayList(residents);
        residents.remove(element);
    }

    public void removeAllResidents() {
        for (Object o : new ArrayList(residents)) {
            removeResident((UComponentInstance) o);
        }
    }

    public List getAllResidents() {
        // A fresh copy on each call, safe for the caller to modify.
        return new ArrayList(getResidents());
    }
}
