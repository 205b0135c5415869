package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Message.
 */
public interface UMessage extends UModelElement {
    /** interaction */
    UInteraction getInteraction();

    /** interaction を設定する */
    void setInteraction(UInteraction interaction);

    /** action */
    UAction getAction();

    /** action を設定する */
    void setAction(UAction action);

    /** sender */
    UClassifierRole getSender();

    /** sender を設定する */
    void setSender(UClassifierRole sender);

    /** receiver */
    UClassifierRole getReceiver();

    /** receiver を設定する */
    void setReceiver(UClassifierRole receiver);

    /** activator */
    UMessage getActivator();

    /** activator を設定する */
    void setActivator(UMessage activator);

    /** operand */
    UInteractionOperand getOperand();

    /** operand を設定する */
    void setOperand(UInteractionOperand operand);

    /** guard */
    UConstraint getGuard();

    /** guard を設定する */
    void setGuard(UConstraint guard);

    /** returnValue */
    String getReturnValue();

    /** returnValue を設定する */
    void setReturnValue(String returnValue);

    /** returnValueVariable */
    String getReturnValueVariable();

    /** returnValueVariable を設定する */
    void setReturnValueVariable(String returnValueVariable);

    /** Predecessors の一覧 */
    List getPredecessors();

    /** Predecessors に加える */
    void addPredecessor(UMessage element);

    /** Predecessors から除く */
    void removePredecessor(UMessage element);

    /** Predecessors を全て除く */
    void removeAllPredecessors();

    /** Successors の一覧 */
    List getSuccessors();

    /** Successors に加える */
    void addSuccessor(UMessage element);

    /** Successors から除く */
    void removeSuccessor(UMessage element);

    /** Successors を全て除く */
    void removeAllSuccessors();

    /** the first predecessor, or null */
    UMessage getPredecessor();

    /** the first successor, or null */
    UMessage getSuccessor();

    /** whether the message creates its receiver */
    boolean isCreateMsg();

    /** whether the message destroys its receiver */
    boolean isDestroyMsg();

    /** whether this is a reply */
    boolean isReturnMsg();

    /** whether sender and receiver are the same */
    boolean isSelfMsg();
}
