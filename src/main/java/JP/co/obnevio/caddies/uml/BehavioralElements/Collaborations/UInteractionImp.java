/*
 * Holds an interaction's owning collaboration, its messages and its fragments. Every mutator
 * returns early when nothing would change; otherwise it calls EntityStore.recordChange and
 * setChanged before it touches any state. Each list is copied before an add or remove, so a list
 * returned earlier by a getter keeps its old contents. Message links are mirrored through
 * UMessage.setInteraction, and the mutual calls end because each side's guard finds the link
 * already in place. Fragments are changed on this side only.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UInteraction} の実装.
 */
public class UInteractionImp extends UModelElementImp implements UInteraction {
    private static final long serialVersionUID = 1L;

    private UCollaboration context;
    private List messages = new ArrayList();
    private List fragments = new ArrayList();

    /** 空の要素を作る. */
    public UInteractionImp() {
    }

    public UCollaboration getContext() {
        return context;
    }

    public void setContext(UCollaboration context) {
        if (this.context == context) {
            return;
        }
        UCollaboration old = this.context;
        EntityStore.recordChange(this);
        setChanged();
        // The new value is stored before the old and new collaborations are called, so any call
        // they make back into setContext meets the equality guard and returns.
        this.context = context;
        if (old != null) {
            old.removeInteraction(this);
        }
        if (context != null) {
            context.addInteraction(this);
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
        // Example: message m is linked to interaction X and Y.addMessage(m) runs. m is added here,
        // then m.setInteraction(Y) stores Y and calls X.removeMessage(m), which drops m but leaves
        // its link alone because it no longer points to X. Its call to Y.addMessage(m) then finds
        // m already listed and returns.
        element.setInteraction(this);
    }

    public void removeMessage(UMessage element) {
        if (!messages.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        messages = new ArrayList(messages);
        messages.remove(element);
        // The link is cleared only when it still points here; a message that setInteraction
        // already moved elsewhere keeps its new interaction.
        if (element.getInteraction() == this) {
            element.setInteraction(null);
        }
    }

    public void removeAllMessages() {
        // Loops over a snapshot, so each removeMessage swapping in a new list does not disturb the
        // loop.
        for (Object o : new ArrayList(messages)) {
            removeMessage((UMessage) o);
        }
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
        // No call goes to the fragment, so any link the fragment holds back to this interaction is
        // left as it was.
        fragments.add(element);
    }

    public void removeFragment(UInteractionFragment element) {
        if (!fragments.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        fragments = new ArrayList(fragments);
        fragments.remove(element);
    }

    public void removeAllFragments() {
        for (Object o : new ArrayList(fragments)) {
            removeFragment((UInteractionFragment) o);
        }
    }
}
