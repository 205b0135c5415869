/*
 * Creates operands inside a combined fragment, sets their guard text, and moves messages and
 * fragments into or out of them. A message belongs to an operand through its own operand field, so
 * adding or removing a message only sets that field, while fragments move through the operand's
 * fragment list. Removal frees every message and fragment, takes the operand out of its combined
 * fragment, then runs the inherited fragment removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperandImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 複合フラグメントのオペランドのエディタ。メッセージと断片をオペランドに移す。
 */
public class SimpleInteractionOperand extends SimpleInteractionFragment {

    public SimpleInteractionOperand() {
    }

    public SimpleInteractionOperand(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInteractionOperand(EntityStore entityStore, UInteractionOperand operand) {
        super(entityStore, operand);
    }

    public UInteractionOperand getOperand() {
        return (UInteractionOperand) uElement;
    }

    /**
     * fragment に、ガード guard を持つオペランドを作って加える。
     */
    public UInteractionOperand createInteractionOperand(UCombinedFragment fragment, String guard) {
        UInteractionOperand operand = new UInteractionOperandImp();
        addToStore(operand);
        setElement(operand);
        // The operand is stored and bound before it joins the fragment, and the guard is set last
        // because setGuard reads the operand through this editor.
        fragment.addOperand(operand);
        // A null guard leaves the operand without a guard constraint, while an empty string
        // creates one with an empty body.
        if (guard != null) {
            setGuard(guard);
        }
        return operand;
    }

    /**
     * ガード条件の式を guard にする。ガードが無ければ作る。
     */
    public void setGuard(String guard) {
        UInteractionOperand operand = getOperand();
        UConstraint constraint = operand.getGuard();
        // The constraint is made once and reused, so repeated calls replace only its body:
        // setGuard("x > 0") followed by setGuard("else") leaves one constraint whose body is
        // "else".
        if (constraint == null) {
            constraint = new UConstraintImp();
            addToStore(constraint);
            operand.setGuard(constraint);
        }
        // A null guard gives an empty expression; the constraint itself is kept.
        constraint.setBody(new UExpression(guard == null ? "" : guard));
    }

    /**
     * メッセージをこのオペランドに移す (前のオペランドからは外れる)。
     */
    public void addMessage(UMessage message) {
        message.setOperand(getOperand());
    }

    /**
     * メッセージをこのオペランドから外す。
     */
    public void removeMessage(UMessage message) {
        // Only a message on this operand is cleared; a message on another operand keeps its link.
        if (message.getOperand() == getOperand()) {
            message.setOperand(null);
        }
    }

    /**
     * 断片をこのオペランドに移す (前に囲んでいたオペランドからは外す)。
     */
    public void addFragment(UInteractionFragment fragment) {
        UInteractionOperand old = fragment.getEnclosingOperand();
        // The old operand is skipped when it is this one, so re-adding a fragment here does not
        // take it out first.
        if (old != null && old != getOperand()) {
            old.removeFragment(fragment);
        }
        getOperand().addFragment(fragment);
    }

    /**
     * オペランドが持つメッセージと断片。
     */
    public List getAllChildren() {
        // Messages come first, then fragments, each in its list's order; the result is a new list,
        // so callers can change it without touching the operand.
        List result = new ArrayList(getOperand().getMessages());
        result.addAll(getOperand().getFragments());
        return result;
    }

    /**
     * オペランドを取り除く。メッセージと断片を外し、複合フラグメントから外してから取り除く。
     */
    public void remove() {
        UInteractionOperand operand = getOperand();
        // The loop walks a copy, since setOperand(null) may take the message out of the list being
        // iterated.
        for (Iterator it = new ArrayList(operand.getMessages()).iterator(); it.hasNext();) {
            ((UMessage) it.next()).setOperand(null);
        }
        operand.removeAllFragments();
        if (operand.getEnclosingFragment() != null) {
            operand.getEnclosingFragment().removeOperand(operand);
        }
        // super.remove then clears covered lifelines and any enclosing operand or interaction of
        // the operand itself.
        super.remove();
    }
}
