package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の ClassifierRole.
 */
public interface UClassifierRole extends UClassifier, UMessageEnd {
    /** base */
    UClassifier getBase();

    /** base を設定する */
    void setBase(UClassifier base);

    /** ConveredBy の一覧 */
    List getConveredBy();

    /** ConveredBy に加える */
    void addCoveredBy(UInteractionFragment element);

    /** ConveredBy から除く */
    void removeCoveredBy(UInteractionFragment element);

    /** ConveredBy を全て除く */
    void removeAllConveredBy();

    /** SenderInvs の一覧 */
    List getSenderInvs();

    /** SenderInvs に加える */
    void addSenderInv(UMessage element);

    /** SenderInvs から除く */
    void removeSenderInv(UMessage element);

    /** SenderInvs を全て除く */
    void removeAllSenderInvs();

    /** ReceiverInvs の一覧 */
    List getReceiverInvs();

    /** ReceiverInvs に加える */
    void addReceiverInv(UMessage element);

    /** ReceiverInvs から除く */
    void removeReceiverInv(UMessage element);

    /** ReceiverInvs を全て除く */
    void removeAllReceiverInvs();
}
