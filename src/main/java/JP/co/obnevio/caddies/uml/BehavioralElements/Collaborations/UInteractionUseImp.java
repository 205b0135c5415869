/*
 * Stores a reference from one fragment to another interaction, a free-text argument and the gates
 * that act for it. Each setter returns early on an unchanged value; otherwise it calls
 * EntityStore.recordChange and setChanged before storing. The gate list is copied on every change
 * and mirrored through UGate.setInteractionUse. The referenced interaction is held on this side
 * only.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UInteractionUse} の実装.
 */
public class UInteractionUseImp extends UInteractionFragmentImp implements UInteractionUse {
    private static final long serialVersionUID = 1L;

    private UInteraction refersTo;
    private List actualGates = new ArrayList();
    /**
     * Starts as the empty string rather than null. Objects.equals in the setter still handles a
     * null on either side.
     */
    private String argument = "";

    /** 空の要素を作る. */
    public UInteractionUseImp() {
    }

    public UInteraction getRefersTo() {
        return refersTo;
    }

    public void setRefersTo(UInteraction refersTo) {
        if (this.refersTo == refersTo) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // No call goes to the referenced interaction, so it has no record of this use.
        this.refersTo = refersTo;
    }

    public String getArgument() {
        return argument;
    }

    public void setArgument(String argument) {
        if (java.util.Objects.equals(this.argument, argument)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.argument = argument;
    }

    public List getActualGates() {
        return actualGates;
    }

    public void addActualGate(UGate element) {
        if (element == null || actualGates.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        actualGates = new ArrayList(actualGates);
        actualGates.add(element);
        // Runs after the gate is in the list, so a call from the gate back to addActualGate ends
        // at the contains check.
        element.setInteractionUse(this);
    }

    public void removeActualGate(UGate element) {
        if (!actualGates.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        actualGates = new ArrayList(actualGates);
        actualGates.remove(element);
        // Clears the gate's link only when it still points to this use.
        if (element.getInteractionUse() == this) {
            element.setInteractionUse(null);
        }
    }

    public void removeAllActualGates() {
        // Iterates over a snapshot because each removal swaps in a new list.
        for (Object o : new ArrayList(actualGates)) {
            removeActualGate((UGate) o);
        }
    }
}
