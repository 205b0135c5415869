package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の MessageEnd.
 */
public interface UMessageEnd extends UModelElement {
    /** the sender invs (the list itself) */
    List getSenderInvs();

    /** adds to the sender invs; the other end follows */
    void addSenderInv(UMessage element);

    /** removes from the sender invs; the other end follows */
    void removeSenderInv(UMessage element);

    /** removes all the sender invs */
    void removeAllSenderInvs();

    /** the receiver invs (the list itself) */
    List getReceiverInvs();

    /** adds to the receiver invs; the other end follows */
    void addReceiverInv(UMessage element);

    /** removes from the receiver invs; the other end follows */
    void removeReceiverInv(UMessage element);

    /** removes all the receiver invs */
    void removeAllReceiverInvs();
}
