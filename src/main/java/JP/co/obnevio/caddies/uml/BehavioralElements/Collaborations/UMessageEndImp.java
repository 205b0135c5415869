/*
 * Keeps two lists for one lifeline end: the messages that send from it and the messages that it
 * receives. Each list is copied before every add or remove, and each change first calls
 * EntityStore.recordChange and setChanged. Adds and removes are mirrored through
 * UMessage.setSender and setReceiver. Those setters call back here, and the calls end at the
 * contains guards.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UMessageEnd} の実装.
 */
public class UMessageEndImp extends UModelElementImp implements UMessageEnd {
    private static final long serialVersionUID = 1L;

    private List senderInvs = new ArrayList();
    private List receiverInvs = new ArrayList();

    /** 空の要素を作る. */
    public UMessageEndImp() {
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
        // Example: message m is sent from end E and F.addSenderInv(m) runs. m is listed in F, then
        // m.setSender(F) stores F and calls E.removeSenderInv(m), which leaves m's sender alone
        // since it is now F. m then calls F.addSenderInv(m), which returns because m is already
        // listed.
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
        // The sender is cleared only if it is still this end, so a message already moved to
        // another end keeps its new sender.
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
        // Works the same way as addSenderInv but for the receiving side, through setReceiver.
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
        // Clears the receiver only when it still points here.
        if (element.getReceiver() == this) {
            element.setReceiver(null);
        }
    }

    public void removeAllReceiverInvs() {
        // Removes over a copy, since each removeReceiverInv replaces the receiverInvs field.
        for (Object o : new ArrayList(receiverInvs)) {
            removeReceiverInv((UMessage) o);
        }
    }
}
