package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の Gate.
 */
public interface UGate extends UInteractionFragment, UMessageEnd {
    /** interactionUse */
    UInteractionUse getInteractionUse();

    /** interactionUse を設定する */
    void setInteractionUse(UInteractionUse interactionUse);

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
