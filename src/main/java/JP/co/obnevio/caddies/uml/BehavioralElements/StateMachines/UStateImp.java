/*
 * State holding entry, exit and do-activity actions, plus two lists: internal transitions and
 * classifier-in-state back references. Each setter and list change returns early when nothing
 * would change. Otherwise it records the change with EntityStore and calls setChanged before
 * altering the field. The list methods keep the opposite end in step by calling into the
 * transition or classifier-in-state, and the early returns stop those callbacks from looping.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UState} の実装.
 */
public class UStateImp extends UStateVertexImp implements UState {
    private static final long serialVersionUID = 1L;

    private UAction entry;
    private UAction exit;
    private UAction doActivity;
    /**
     * Copy-on-write: each add or remove replaces this list with a new one, so a list returned
     * earlier by the getter keeps its old contents.
     */
    private List internalTransition = new ArrayList();
    private List inStatesInv = new ArrayList();

    /** 空の要素を作る. */
    public UStateImp() {
    }

    public UAction getEntry() {
        return entry;
    }

    public void setEntry(UAction entry) {
        if (this.entry == entry) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.entry = entry;
    }

    public UAction getExit() {
        return exit;
    }

    public void setExit(UAction exit) {
        if (this.exit == exit) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.exit = exit;
    }

    public UAction getDoActivity() {
        return doActivity;
    }

    public void setDoActivity(UAction doActivity) {
        if (this.doActivity == doActivity) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.doActivity = doActivity;
    }

    public List getInternalTransition() {
        return internalTransition;
    }

    /**
     * Null and duplicates are ignored. After adding, setInternalTransitionInv(this) removes the
     * transition from any former owner's list. When that call comes back here, contains is already
     * true and it returns.
     */
    public void addInternalTransition(UTransition element) {
        if (element == null || internalTransition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        internalTransition = new ArrayList(internalTransition);
        internalTransition.add(element);
        element.setInternalTransitionInv(this);
    }

    /**
     * A null or absent element returns at once. The transition's owner is cleared only if it still
     * points here, so a transition already moved to another state keeps its new owner.
     */
    public void removeInternalTransition(UTransition element) {
        if (!internalTransition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        internalTransition = new ArrayList(internalTransition);
        internalTransition.remove(element);
        if (element.getInternalTransitionInv() == this) {
            element.setInternalTransitionInv(null);
        }
    }

    public void removeAllInternalTransition() {
        for (Object o : new ArrayList(internalTransition)) {
            removeInternalTransition((UTransition) o);
        }
    }

    public List getInStatesInv() {
        return inStatesInv;
    }

    /**
     * Adds first, then calls addInState on the classifier-in-state; any call back into this method
     * stops at the contains check.
     */
    public void addInStateInv(UClassifierInState element) {
        if (element == null || inStatesInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        inStatesInv = new ArrayList(inStatesInv);
        inStatesInv.add(element);
        element.addInState(this);
    }

    public void removeInStateInv(UClassifierInState element) {
        if (!inStatesInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        inStatesInv = new ArrayList(inStatesInv);
        inStatesInv.remove(element);
        element.removeInState(this);
    }

    /**
     * Iterates a snapshot, so each element present at the start is removed once even though every
     * removal replaces the field.
     */
    public void removeAllInStatesInv() {
        for (Object o : new ArrayList(inStatesInv)) {
            removeInStateInv((UClassifierInState) o);
        }
    }
}
