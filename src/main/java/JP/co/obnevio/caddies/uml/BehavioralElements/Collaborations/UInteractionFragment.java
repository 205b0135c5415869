package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の InteractionFragment.
 */
public interface UInteractionFragment extends UModelElement {
    /** Covereds の一覧 */
    List getCovereds();

    /** Covereds に加える */
    void addCovered(UClassifierRole element);

    /** Covereds から除く */
    void removeCovered(UClassifierRole element);

    /** Covereds を全て除く */
    void removeAllCovereds();

    /** enclosingOperand */
    UInteractionOperand getEnclosingOperand();

    /** enclosingOperand を設定する */
    void setEnclosingOperand(UInteractionOperand enclosingOperand);

    /** enclosingInteraction */
    UInteraction getEnclosingInteraction();

    /** enclosingInteraction を設定する */
    void setEnclosingInteraction(UInteraction enclosingInteraction);
}
