/*
 * Stores one operand of a combined fragment: the fragment that encloses it, an optional guard, and
 * the nested fragments and messages it contains. Each mutator skips unchanged input and otherwise
 * calls EntityStore.recordChange and setChanged first. Lists are copied on each change, so lists
 * returned earlier keep their old contents. The enclosing fragment, the nested fragments and the
 * messages are each mirrored to the other end, and each pair of mutual calls stops at the other
 * side's equality or contains guard. The guard constraint is held on this side only.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UInteractionOperand} の実装.
 */
public class UInteractionOperandImp extends UInteractionFragmentImp implements UInteractionOperand {
    private static final long serialVersionUID = 1L;

    private UCombinedFragment enclosingFragment;
    private UConstraint guard;
    private List fragments = new ArrayList();
    private List messages = new ArrayList();

    /** 空の要素を作る. */
    public UInteractionOperandImp() {
    }

    public UCombinedFragment getEnclosingFragment() {
        return enclosingFragment;
    }

    public void setEnclosingFragment(UCombinedFragment enclosingFragment) {
        if (this.enclosingFragment == enclosingFragment) {
            return;
        }
        UCombinedFragment old = this.enclosingFragment;
        EntityStore.recordChange(this);
        setChanged();
        // Assigned before the old and new enclosing fragments are called, so a call back into this
        // setter finds the value already set and returns.
        this.enclosingFragment = enclosingFragment;
        if (old != null) {
            old.removeOperand(this);
        }
        if (enclosingFragment != null) {
            enclosingFragment.addOperand(this);
        }
    }

    public UConstraint getGuard() {
        return guard;
    }

    /**
     * The guard is held here only and no call goes to the constraint; the check uses the same
     * instance, not equals.
     */
    public void setGuard(UConstraint guard) {
        if (this.guard == guard) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.guard = guard;
    }

    public List getFragments() {
        return fragments;
    }

    public void addFragment(UInteractionFragment element) {
        if (element == null || fragments.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        fragments = new ArrayList(fragments);
        fragments.add(element);
        // The fragment is told about its new enclosing operand only after it is in the list, so a
        // call back to addFragment finds it and returns.
        element.setEnclosingOperand(this);
    }

    public void removeFragment(UInteractionFragment element) {
        if (!fragments.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        fragments = new ArrayList(fragments);
        fragments.remove(element);
        // Clears the fragment's back link only if it still names this operand; a fragment already
        // moved to another operand keeps that link.
        if (element.getEnclosingOperand() == this) {
            element.setEnclosingOperand(null);
        }
    }

    public void removeAllFragments() {
        for (Object o : new ArrayList(fragments)) {
            removeFragment((UInteractionFragment) o);
        }
    }

    public List getMessages() {
        return messages;
    }

    public void addMessage(UMessage element) {
        if (element == null || messages.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        messages = new ArrayList(messages);
        messages.add(element);
        // Mirrors through UMessage.setOperand. It stores this operand and then calls addMessage
        // again, which returns at the contains check.
        element.setOperand(this);
    }

    public void removeMessage(UMessage element) {
        if (!messages.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        messages = new ArrayList(messages);
        messages.remove(element);
        // When setOperand has already moved the message to another operand, its link names that
        // one, so it is not set to null here.
        if (element.getOperand() == this) {
            element.setOperand(null);
        }
    }

    public void removeAllMessages() {
        // Iterates a copy because each removeMessage replaces the messages field.
        for (Object o : new ArrayList(messages)) {
            removeMessage((UMessage) o);
        }
    }
}
