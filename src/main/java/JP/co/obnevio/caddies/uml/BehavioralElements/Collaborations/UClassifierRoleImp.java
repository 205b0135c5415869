/*
 * Classifier role holding a base classifier and three duplicate-free lists: fragments covering it,
 * and messages sent from or received by it. Each change is recorded before mutating, and lists are
 * swapped for fresh copies, so a list returned earlier stays intact. Links to the base and to
 * covering fragments are kept two-way by updating this side first, then calling the other end,
 * whose callback then finds nothing to do.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UClassifierRole} の実装.
 */
public class UClassifierRoleImp extends UClassifierImp implements UClassifierRole {
    private static final long serialVersionUID = 1L;

    private UClassifier base;
    private List converedBy = new ArrayList();
    private List senderInvs = new ArrayList();
    private List receiverInvs = new ArrayList();

    /** 空の要素を作る. */
    public UClassifierRoleImp() {
    }

    public UClassifier getBase() {
        return base;
    }

    /**
     * Returns when unchanged. The field is set before the old and new bases are told, so a call
     * back into setBase with the current value stops at that check; passing null only detaches
     * from the old base.
     */
    public void setBase(UClassifier base) {
        if (this.base == base) {
            return;
        }
        UClassifier old = this.base;
        EntityStore.recordChange(this);
        setChanged();
        this.base = base;
        if (old != null) {
            old.removeBaseInv(this);
        }
        if (base != null) {
            base.addBaseInv(this);
        }
    }

    public List getConveredBy() {
        return converedBy;
    }

    /**
     * Adding first and then calling element.addCovered(this) lets the fragment's reverse call back
     * into addCoveredBy return, because the fragment is already listed.
     */
    public void addCoveredBy(UInteractionFragment element) {
        if (element == null || converedBy.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        converedBy = new ArrayList(converedBy);
        converedBy.add(element);
        element.addCovered(this);
    }

    /**
     * Removing before calling element.removeCovered(this) makes the fragment's reverse call return
     * at the contains check; null is never stored, so a null argument returns there too.
     */
    public void removeCoveredBy(UInteractionFragment element) {
        if (!converedBy.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        converedBy = new ArrayList(converedBy);
        converedBy.remove(element);
        element.removeCovered(this);
    }

    public void removeAllConveredBy() {
        // Iterates a snapshot and removes one at a time, so each fragment's reverse link is
        // cleared and a change is recorded per element.
        for (Object o : new ArrayList(converedBy)) {
            removeCoveredBy((UInteractionFragment) o);
        }
    }

    public List getSenderInvs() {
        return senderInvs;
    }

    public void addSenderInv(UMessage element) {
        if (element == null || senderInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        senderInvs = new ArrayList(senderInvs);
        senderInvs.add(element);
        element.setSender(this);
    }

    public void removeSenderInv(UMessage element) {
        if (!senderInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        senderInvs = new ArrayList(senderInvs);
        senderInvs.remove(element);
        // Cleared only if the message still names this role, so a message already moved to another
        // sender keeps it.
        if (element.getSender() == this) {
            element.setSender(null);
        }
    }

    public void removeAllSenderInvs() {
        for (Object o : new ArrayList(senderInvs)) {
            removeSenderInv((UMessage) o);
        }
    }

    public List getReceiverInvs() {
        return receiverInvs;
    }

    public void addReceiverInv(UMessage element) {
        if (element == null || receiverInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        receiverInvs = new ArrayList(receiverInvs);
        receiverInvs.add(element);
        element.setReceiver(this);
    }

    public void removeReceiverInv(UMessage element) {
        if (!receiverInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        receiverInvs = new ArrayList(receiverInvs);
        receiverInvs.remove(element);
        if (element.getReceiver() == this) {
            element.setReceiver(null);
        }
    }

    public void removeAllReceiverInvs() {
        for (Object o : new ArrayList(receiverInvs)) {
            removeReceiverInv((UMessage) o);
        }
    }
}
