package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UML の Gate.
 */
public interface UGate extends UInteractionFragment, UMessageEnd {
    /** the interaction use */
    UInteractionUse getInteractionUse();

    /** sets the interaction use; the other end follows */
    void setInteractionUse(UInteractionUse interactionUse);
}
