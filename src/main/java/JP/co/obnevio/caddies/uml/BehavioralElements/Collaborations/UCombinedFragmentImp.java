/*
 * Combined fragment with an operator string and an ordered, duplicate-free list of operands whose
 * enclosing-fragment link is kept in step. Changes are recorded before mutation and the list is
 * swapped for a copy each time.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UCombinedFragment} の実装.
 */
public class UCombinedFragmentImp extends UInteractionFragmentImp implements UCombinedFragment {
    private static final long serialVersionUID = 1L;

    private String operator;
    private List operands = new ArrayList();

    /** 空の要素を作る. */
    public UCombinedFragmentImp() {
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        // Objects.equals treats two nulls, or two equal strings of different identity, as
        // unchanged, so nothing is recorded for them.
        if (java.util.Objects.equals(this.operator, operator)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.operator = operator;
    }

    public List getOperands() {
        return operands;
    }

    public void addOperand(UInteractionOperand element) {
        if (element == null || operands.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        operands = new ArrayList(operands);
        operands.add(element);
        // Setting the operand's enclosing fragment after listing lets a reverse call into
        // addOperand return at the contains check.
        element.setEnclosingFragment(this);
    }

    public void removeOperand(UInteractionOperand element) {
        if (!operands.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        operands = new ArrayList(operands);
        operands.remove(element);
        // Only cleared while still pointing here, so an operand already moved to another fragment
        // is left alone.
        if (element.getEnclosingFragment() == this) {
            element.setEnclosingFragment(null);
        }
    }

    public void removeAllOperands() {
        for (Object o : new ArrayList(operands)) {
            removeOperand((UInteractionOperand) o);
        }
    }
}
