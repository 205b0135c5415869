package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の InteractionFragment.
 */
public interface UInteractionFragment extends UModelElement {
    /** the covereds (the list itself) */
    List getCovereds();

    /** adds to the covereds; the other end follows */
    void addCovered(UClassifierRole element);

    /** removes from the covereds; the other end follows */
    void removeCovered(UClassifierRole element);

    /** removes all the covereds */
    void removeAllCovereds();

    /** the enclosing operand */
    UInteractionOperand getEnclosingOperand();

    /** sets the enclosing operand; the other end follows */
    void setEnclosingOperand(UInteractionOperand enclosingOperand);

    /** the enclosing interaction */
    UInteraction getEnclosingInteraction();

    /** sets the enclosing interaction */
    void setEnclosingInteraction(UInteraction enclosingInteraction);
}
