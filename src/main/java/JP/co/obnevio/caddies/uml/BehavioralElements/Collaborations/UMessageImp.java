/*
 * Holds a message's links to its interaction, action, sender and receiver ends, activator, operand
 * and guard. It also holds its return-value strings and its ordering lists of predecessor and
 * successor messages. Every setter and list change skips unchanged input and otherwise calls
 * EntityStore.recordChange and setChanged before the state changes. Interaction, sender, receiver,
 * operand and action are mirrored to the other end, and the predecessor and successor lists mirror
 * each other between messages. The create, destroy, return and self tests are derived from the
 * action type and the two ends, not stored.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UMessage} の実装.
 */
public class UMessageImp extends UModelElementImp implements UMessage {
    private static final long serialVersionUID = 1L;

    private UInteraction interaction;
    private UAction action;
    private UMessageEnd sender;
    private UMessageEnd receiver;
    private UMessage activator;
    private UInteractionOperand operand;
    private UConstraint guard;
    private String returnValue;
    private String returnValueVariable;
    private List predecessors = new ArrayList();
    private List successors = new ArrayList();

    /** 空の要素を作る. */
    public UMessageImp() {
    }

    public UInteraction getInteraction() {
        return interaction;
    }

    public void setInteraction(UInteraction interaction) {
        if (this.interaction == interaction) {
            return;
        }
        UInteraction old = this.interaction;
        EntityStore.recordChange(this);
        setChanged();
        // Stored before the old and new interactions are called. The old one's removeMessage then
        // sees the message no longer points there and does not call back with null, and the new
        // one's addMessage call back returns at this method's equality guard.
        this.interaction = interaction;
        if (old != null) {
            old.removeMessage(this);
        }
        if (interaction != null) {
            interaction.addMessage(this);
        }
    }

    public UAction getAction() {
        return action;
    }

    public void setAction(UAction action) {
        if (this.action == action) {
            return;
        }
        UAction old = this.action;
        EntityStore.recordChange(this);
        setChanged();
        this.action = action;
        // The old action is detached only if it still names this message, so an action that has
        // since been given to another message keeps that link.
        if (old != null && old.getMessage() == this) {
            old.setMessage(null);
        }
        if (action != null) {
            action.setMessage(this);
        }
    }

    public UMessageEnd getSender() {
        return sender;
    }

    public void setSender(UMessageEnd sender) {
        if (this.sender == sender) {
            return;
        }
        UMessageEnd old = this.sender;
        EntityStore.recordChange(this);
        setChanged();
        // The same order as setInteraction: the field changes first, so removeSenderInv on the old
        // end leaves this link alone and addSenderInv's call back returns early.
        this.sender = sender;
        if (old != null) {
            old.removeSenderInv(this);
        }
        if (sender != null) {
            sender.addSenderInv(this);
        }
    }

    public UMessageEnd getReceiver() {
        return receiver;
    }

    public void setReceiver(UMessageEnd receiver) {
        if (this.receiver == receiver) {
            return;
        }
        UMessageEnd old = this.receiver;
        EntityStore.recordChange(this);
        setChanged();
        // Works like setSender for the receiver end, through removeReceiverInv and addReceiverInv.
        this.receiver = receiver;
        if (old != null) {
            old.removeReceiverInv(this);
        }
        if (receiver != null) {
            receiver.addReceiverInv(this);
        }
    }

    public UMessage getActivator() {
        return activator;
    }

    /**
     * Held on this side only; the activator message keeps no list of the messages it activates.
     */
    public void setActivator(UMessage activator) {
        if (this.activator == activator) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.activator = activator;
    }

    public UInteractionOperand getOperand() {
        return operand;
    }

    public void setOperand(UInteractionOperand operand) {
        if (this.operand == operand) {
            return;
        }
        UInteractionOperand old = this.operand;
        EntityStore.recordChange(this);
        setChanged();
        // Assigned before the old and new operands are called, so their removeMessage and
        // addMessage calls back here end at the identity or equality checks.
        this.operand = operand;
        if (old != null) {
            old.removeMessage(this);
        }
        if (operand != null) {
            operand.addMessage(this);
        }
    }

    public UConstraint getGuard() {
        return guard;
    }

    public void setGuard(UConstraint guard) {
        if (this.guard == guard) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.guard = guard;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String returnValue) {
        // A null-safe equality test, so two null values, or equal strings held in different
        // instances, count as unchanged.
        if (this.returnValue == null ? returnValue == null : this.returnValue.equals(returnValue)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.returnValue = returnValue;
    }

    public String getReturnValueVariable() {
        return returnValueVariable;
    }

    public void setReturnValueVariable(String returnValueVariable) {
        if (this.returnValueVariable == null ? returnValueVariable == null : this.returnValueVariable.equals(returnValueVariable)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.returnValueVariable = returnValueVariable;
    }

    public List getPredecessors() {
        return predecessors;
    }

    public void addPredecessor(UMessage element) {
        if (element == null || predecessors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        predecessors = new ArrayList(predecessors);
        predecessors.add(element);
        // Mirrors into the other message's successors. That call adds this message and calls
        // addPredecessor again, which stops at the contains check, so each edge is stored once on
        // each side.
        element.addSuccessor(this);
    }

    public void removePredecessor(UMessage element) {
        if (!predecessors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        predecessors = new ArrayList(predecessors);
        predecessors.remove(element);
        // Unlike the other removals, the other side is undone without checking it. Its
        // removeSuccessor call back ends at this method's contains check.
        element.removeSuccessor(this);
    }

    public void removeAllPredecessors() {
        for (Object o : new ArrayList(predecessors)) {
            removePredecessor((UMessage) o);
        }
    }

    public List getSuccessors() {
        return successors;
    }

    public void addSuccessor(UMessage element) {
        if (element == null || successors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        successors = new ArrayList(successors);
        successors.add(element);
        // The mirror of addPredecessor, and it ends the same way through the contains guards.
        element.addPredecessor(this);
    }

    public void removeSuccessor(UMessage element) {
        if (!successors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        successors = new ArrayList(successors);
        successors.remove(element);
        element.removePredecessor(this);
    }

    public void removeAllSuccessors() {
        for (Object o : new ArrayList(successors)) {
            removeSuccessor((UMessage) o);
        }
    }

    public UMessage getPredecessor() {
        // Returns the earliest-added predecessor still in the list; any others are ignored.
        return getPredecessors().isEmpty() ? null : (UMessage) getPredecessors().get(0);
    }

    public UMessage getSuccessor() {
        return getSuccessors().isEmpty() ? null : (UMessage) getSuccessors().get(0);
    }

    public boolean isCreateMsg() {
        return getAction() != null && getAction().getActionType() == UAction.CREATE;
    }

    public boolean isDestroyMsg() {
        return getAction() != null && getAction().getActionType() == UAction.DESTROY;
    }

    public boolean isReturnMsg() {
        return getAction() != null && getAction().getActionType() == UAction.RETURN;
    }

    public boolean isSelfMsg() {
        // False when there is no sender, even if the receiver is also null; otherwise both ends
        // must be the same instance.
        return getSender() != null && getSender() == getReceiver();
    }
}
