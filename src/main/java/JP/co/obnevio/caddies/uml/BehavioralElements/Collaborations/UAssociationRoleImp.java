/*
 * Association role holding an ordered, duplicate-free message list and a test for whether its two
 * ends share one type. Each mutation records a change, then swaps in a fresh list copy, so a list
 * returned earlier by getMessages stays unchanged.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UAssociationRole} の実装.
 */
public class UAssociationRoleImp extends UAssociationImp implements UAssociationRole {
    private static final long serialVersionUID = 1L;

    private List messages = new ArrayList();

    /** 空の要素を作る. */
    public UAssociationRoleImp() {
    }

    public List getMessages() {
        return messages;
    }

    /**
     * Only this side changes; the message is not told about the role. Null or already-present
     * messages return without recording anything.
     */
    public void addMessage(UMessage element) {
        if (element == null || messages.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        messages = new ArrayList(messages);
        messages.add(element);
    }

    public void removeMessage(UMessage element) {
        if (!messages.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        messages = new ArrayList(messages);
        messages.remove(element);
    }

    public void removeAllMessages() {
        for (Object o : new ArrayList(messages)) {
            removeMessage((UMessage) o);
        }
    }

    /**
     * Needs exactly two ends, a non-null first type, and the same type object (==) on both; two
     * untyped ends or three ends give false.
     */
    public boolean isSelfAssociationRole() {
        return getConnections().size() == 2 && getConnection(0).getType() != null
                && getConnection(0).getType() == getConnection(1).getType();
    }
}
