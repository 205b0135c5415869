/*
 * Holds one action's kind, asynchronous flag, references to a message, operation, state and
 * transition, and an ordered list of arguments. Every setter and list mutator returns early when
 * nothing would change. Otherwise it calls EntityStore.recordChange and setChanged before altering
 * the field. The message and the argument list are kept two-way by calling setAction on the other
 * element, and the argument list is replaced by a copy on each change, so a list returned earlier
 * by getActualArguments stays fixed.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UAction} の実装.
 */
public class UActionImp extends UModelElementImp implements UAction {
    private static final long serialVersionUID = 1L;

    private int actionType;
    private boolean asynchronous;
    private UMessage message;
    private UOperation operation;
    private UState entryInv;
    private UTransition effectInv;
    /**
     * Never holds null or duplicates, because addActualArgument rejects both.
     */
    private List actualArguments = new ArrayList();

    /** 空の要素を作る. */
    public UActionImp() {
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        if (this.actionType == actionType) {
            return;
        }
        // recordChange and setChanged run while the field still holds the old value; every setter
        // here keeps this order.
        EntityStore.recordChange(this);
        setChanged();
        this.actionType = actionType;
    }

    public boolean isAsynchronous() {
        return asynchronous;
    }

    public void setAsynchronous(boolean asynchronous) {
        if (this.asynchronous == asynchronous) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.asynchronous = asynchronous;
    }

    public UMessage getMessage() {
        return message;
    }

    public void setMessage(UMessage message) {
        if (this.message == message) {
            return;
        }
        UMessage old = this.message;
        EntityStore.recordChange(this);
        setChanged();
        this.message = message;
        // The old message is detached only if it still points at this action, so a message already
        // moved to another action is left alone.
        if (old != null && old.getAction() == this) {
            old.setAction(null);
        }
        if (message != null) {
            message.setAction(this);
        }
    }

    public UOperation getOperation() {
        return operation;
    }

    public void setOperation(UOperation operation) {
        if (this.operation == operation) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.operation = operation;
    }

    public UState getEntryInv() {
        return entryInv;
    }

    public void setEntryInv(UState entryInv) {
        if (this.entryInv == entryInv) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.entryInv = entryInv;
    }

    public UTransition getEffectInv() {
        return effectInv;
    }

    public void setEffectInv(UTransition effectInv) {
        if (this.effectInv == effectInv) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.effectInv = effectInv;
    }

    public List getActualArguments() {
        return actualArguments;
    }

    public void addActualArgument(UArgument element) {
        if (element == null || actualArguments.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // The element is added before setAction, so when UArgumentImp.setAction calls back into
        // addActualArgument, the contains check returns at once.
        actualArguments = new ArrayList(actualArguments);
        actualArguments.add(element);
        element.setAction(this);
    }

    public void removeActualArgument(UArgument element) {
        if (!actualArguments.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        actualArguments = new ArrayList(actualArguments);
        actualArguments.remove(element);
        // When the removal came from UArgumentImp.setAction switching to another action, the
        // argument already points elsewhere and keeps that; null returns early at the contains
        // check.
        if (element.getAction() == this) {
            element.setAction(null);
        }
    }

    public void removeAllActualArguments() {
        // Walks a snapshot, because each removal replaces the field and triggers a callback from
        // the argument.
        for (Object o : new ArrayList(actualArguments)) {
            removeActualArgument((UArgument) o);
        }
    }
}
