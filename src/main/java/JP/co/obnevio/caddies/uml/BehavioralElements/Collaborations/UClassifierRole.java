package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の ClassifierRole.
 */
public interface UClassifierRole extends UClassifier, UMessageEnd {
    /** the base */
    UClassifier getBase();

    /** sets the base; the other end follows */
    void setBase(UClassifier base);

    /** the convered by (the list itself) */
    List getConveredBy();

    /** adds to the convered by; the other end follows */
    void addCoveredBy(UInteractionFragment element);

    /** removes from the convered by; the other end follows */
    void removeCoveredBy(UInteractionFragment element);

    /** removes all the convered by */
    void removeAllConveredBy();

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
