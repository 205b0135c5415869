package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Message.
 */
public interface UMessage extends UModelElement {
    /** the interaction */
    UInteraction getInteraction();

    /** sets the interaction; the other end follows */
    void setInteraction(UInteraction interaction);

    /** the action */
    UAction getAction();

    /** sets the action; the other end follows */
    void setAction(UAction action);

    /** the sender */
    UMessageEnd getSender();

    /** sets the sender; the other end follows */
    void setSender(UMessageEnd sender);

    /** the receiver */
    UMessageEnd getReceiver();

    /** sets the receiver; the other end follows */
    void setReceiver(UMessageEnd receiver);

    /** the activator */
    UMessage getActivator();

    /** sets the activator */
    void setActivator(UMessage activator);

    /** the operand */
    UInteractionOperand getOperand();

    /** sets the operand; the other end follows */
    void setOperand(UInteractionOperand operand);

    /** the guard */
    UConstraint getGuard();

    /** sets the guard */
    void setGuard(UConstraint guard);

    /** the return value */
    String getReturnValue();

    /** sets the return value */
    void setReturnValue(String returnValue);

    /** the return value variable */
    String getReturnValueVariable();

    /** sets the return value variable */
    void setReturnValueVariable(String returnValueVariable);

    /** the predecessors (the list itself) */
    List getPredecessors();

    /** adds to the predecessors; the other end follows */
    void addPredecessor(UMessage element);

    /** removes from the predecessors; the other end follows */
    void removePredecessor(UMessage element);

    /** removes all the predecessors */
    void removeAllPredecessors();

    /** the successors (the list itself) */
    List getSuccessors();

    /** adds to the successors; the other end follows */
    void addSuccessor(UMessage element);

    /** removes from the successors; the other end follows */
    void removeSuccessor(UMessage element);

    /** removes all the successors */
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
