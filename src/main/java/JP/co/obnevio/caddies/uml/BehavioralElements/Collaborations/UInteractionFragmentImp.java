/*
 * Interaction fragment holding the classifier roles it covers, an enclosing operand and an
 * enclosing interaction. Covered roles and the enclosing operand are kept two-way by updating this
 * side first and then calling the other end; the enclosing interaction is a plain one-way
 * reference. Changes are recorded before mutation and the list is swapped for a copy.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UInteractionFragment} の実装.
 */
public class UInteractionFragmentImp extends UModelElementImp implements UInteractionFragment {
    private static final long serialVersionUID = 1L;

    private List covereds = new ArrayList();
    private UInteractionOperand enclosingOperand;
    private UInteraction enclosingInteraction;

    /** 空の要素を作る. */
    public UInteractionFragmentImp() {
    }

    public List getCovereds() {
        return covereds;
    }

    public void addCovered(UClassifierRole element) {
        if (element == null || covereds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        covereds = new ArrayList(covereds);
        covereds.add(element);
        // Pairs with addCoveredBy on the role: with the role already listed here, its reverse call
        // to addCovered returns at the contains check, ending the mutual calls.
        element.addCoveredBy(this);
    }

    public void removeCovered(UClassifierRole element) {
        if (!covereds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        covereds = new ArrayList(covereds);
        covereds.remove(element);
        element.removeCoveredBy(this);
    }

    public void removeAllCovereds() {
        for (Object o : new ArrayList(covereds)) {
            removeCovered((UClassifierRole) o);
        }
    }

    public UInteractionOperand getEnclosingOperand() {
        return enclosingOperand;
    }

    /**
     * The old operand drops this fragment before the new one adds it; the field is already
     * updated, so a reverse call to setEnclosingOperand with the same operand returns at once.
     */
    public void setEnclosingOperand(UInteractionOperand enclosingOperand) {
        if (this.enclosingOperand == enclosingOperand) {
            return;
        }
        UInteractionOperand old = this.enclosingOperand;
        EntityStore.recordChange(this);
        setChanged();
        this.enclosingOperand = enclosingOperand;
        if (old != null) {
            old.removeFragment(this);
        }
        if (enclosingOperand != null) {
            enclosingOperand.addFragment(this);
        }
    }

    public UInteraction getEnclosingInteraction() {
        return enclosingInteraction;
    }

    /**
     * No operand or interaction list is updated here, so the interaction's fragments are not
     * changed by this setter.
     */
    public void setEnclosingInteraction(UInteraction enclosingInteraction) {
        if (this.enclosingInteraction == enclosingInteraction) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.enclosingInteraction = enclosingInteraction;
    }
}
