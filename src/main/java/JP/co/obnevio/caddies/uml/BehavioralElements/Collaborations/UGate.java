package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の Gate.
 */
public interface UGate extends UInteractionFragment, UMessageEnd {
    /** the interaction use */
    UInteractionUse getInteractionUse();

    /** sets the interaction use; the other end follows */
    void setInteractionUse(UInteractionUse interactionUse);

    /** the sender invs (the list itself) */
    List getSenderInvs();

    /** adds to the sender invs */
    void addSenderInv(UMessage element);

    /** removes from the sender invs */
    void removeSenderInv(UMessage element);

    /** removes all the sender invs */
    void removeAllSenderInvs();

    /** the receiver invs (the list itself) */
    List getReceiverInvs();

    /** adds to the receiver invs */
    void addReceiverInv(UMessage element);

    /** removes from the receiver invs */
    void removeReceiverInv(UMessage element);

    /** removes all the receiver invs */
    void removeAllReceiverInvs();
}
