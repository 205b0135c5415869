/*
 * Creates, links and removes messages of an interaction. Creation stores the message, binds this
 * editor to it, puts it in the interaction and pairs it with its action in both directions. The
 * predecessor and successor setters drop every old neighbour from both sides. Removal uses those
 * setters, along with null senders and receivers, to unhook the message before it removes the
 * action and then the message itself.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * メッセージのエディタ。送信者・受信者・活性化元・前後のメッセージを両側から結ぶ。
 */
public class SimpleMessage extends SimpleModelElement {

    public SimpleMessage() {
    }

    public SimpleMessage(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleMessage(EntityStore entityStore, UMessage message) {
        super(entityStore, message);
    }

    public UMessage getMessage() {
        return (UMessage) uElement;
    }

    /**
     * interaction の中に、アクション action を起こすメッセージを作る。
     */
    public UMessage createMessage(UInteraction interaction, UAction action) {
        UMessage message = new UMessageImp();
        addToStore(message);
        setElement(message);
        message.setInteraction(interaction);
        // The action and the message point at each other; with a null action the message is
        // created without one.
        if (action != null) {
            message.setAction(action);
            action.setMessage(message);
        }
        return message;
    }

    /**
     * 送信側 (ライフラインの分類子ロールかゲート) を変える。前の送信側の一覧から外し、新しい一覧に加える。
     * null なら送信側無し。
     */
    public void setSender(UMessageEnd sender) {
        getMessage().setSender(sender);
    }

    /**
     * 受信側 (ライフラインの分類子ロールかゲート) を変える。前の受信側の一覧から外し、新しい一覧に加える。
     * null なら受信側無し。
     */
    public void setReceiver(UMessageEnd receiver) {
        getMessage().setReceiver(receiver);
    }

    /**
     * このメッセージを起こしたメッセージ (活性化元) を設定する。
     */
    public void setActivator(UMessage activator) {
        getMessage().setActivator(activator);
    }

    /**
     * 直前のメッセージを predecessor ひとつにする (null なら無し)。相手の直後の一覧も変わる。
     */
    public void setPredecessor(UMessage predecessor) {
        UMessage message = getMessage();
        // The loop walks a copy, since removePredecessor may change the list during the loop.
        for (Iterator it = new ArrayList(message.getPredecessors()).iterator(); it.hasNext();) {
            UMessage old = (UMessage) it.next();
            // A predecessor that is already present is kept. With predecessors {a, b} and
            // predecessor b, only a is removed, on both sides.
            if (old != predecessor) {
                message.removePredecessor(old);
                old.removeSuccessor(message);
            }
        }
        if (predecessor != null) {
            message.addPredecessor(predecessor);
        }
    }

    /**
     * 直後のメッセージを successor ひとつにする (null なら無し)。相手の直前の一覧も変わる。
     */
    public void setSuccessor(UMessage successor) {
        UMessage message = getMessage();
        for (Iterator it = new ArrayList(message.getSuccessors()).iterator(); it.hasNext();) {
            UMessage old = (UMessage) it.next();
            if (old != successor) {
                // Each dropped successor also loses this message from its predecessors, so both
                // sides stay in step.
                message.removeSuccessor(old);
                old.removePredecessor(message);
            }
        }
        if (successor != null) {
            message.addSuccessor(successor);
        }
    }

    /**
     * 直前と直後のメッセージを同時に設定する。
     */
    public void setPredecessorAndSuccessor(UMessage predecessor, UMessage successor) {
        setPredecessor(predecessor);
        setSuccessor(successor);
    }

    /**
     * 複合フラグメントのオペランドから外す。
     */
    public void removeOperand() {
        getMessage().setOperand(null);
    }

    /**
     * メッセージを取り除く。相互作用・オペランド・送受信者・前後のメッセージから外し、
     * これを活性化元とするメッセージからの参照を外し、アクションも取り除く。
     */
    public void remove() {
        UMessage message = getMessage();
        UInteraction interaction = message.getInteraction();
        // Activator links are held only by the later message, so the other messages in the
        // interaction are scanned and cleared before this one goes.
        if (interaction != null) {
            // A copy is walked, so the scan is unaffected by any change to the interaction's
            // message list.
            for (Iterator it = new ArrayList(interaction.getMessages()).iterator(); it.hasNext();) {
                UMessage other = (UMessage) it.next();
                if (other.getActivator() == message) {
                    other.setActivator(null);
                }
            }
        }
        // Neighbours are dropped through this editor's setters, so each old predecessor and
        // successor also loses its link back.
        setPredecessor(null);
        setSuccessor(null);
        message.setActivator(null);
        message.setOperand(null);
        setSender(null);
        setReceiver(null);
        // The interaction link is cleared only after the activator scan, which reads it at the
        // start.
        message.setInteraction(null);
        UAction action = message.getAction();
        if (action != null) {
            message.setAction(null);
            action.setMessage(null);
            // The action is unlinked on both sides first, then removed through a new
            // SimpleModelElement that shares this store.
            new SimpleModelElement(entityStore, action).remove();
        }
        // The message itself leaves the model last, after every link has been cleared.
        super.remove();
    }
}
