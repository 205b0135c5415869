/*
 * Keeps messages on a communication-diagram link consistent when one end of the link moves to
 * another classifier role. Both methods change sender or receiver through SimpleMessage. One
 * handles ordinary links and rewrites every matching side of the messages on the link. The other
 * handles self-links, where the side to change is chosen from which end moved and the message's
 * direction.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 関連ロール (コミュニケーション図のリンク) のエディタ。端の分類子ロールを付け替えたとき、
 * リンクに載るメッセージの送信側・受信側も付け替える。
 */
public class SimpleAssociationRole extends SimpleAssociation {

    public SimpleAssociationRole() {
    }

    public SimpleAssociationRole(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAssociationRole(EntityStore entityStore, UAssociationRole role) {
        super(entityStore, role);
    }

    public UAssociationRole getAssociationRole() {
        return (UAssociationRole) uElement;
    }

    /**
     * このリンクに載るメッセージの一覧 (複製)。
     */
    public List getAllMessages() {
        return new ArrayList(getAssociationRole().getMessages());
    }

    /**
     * 端の分類子ロールを formerRole から newRole に替えたとき、messages のうちこのリンクに載る
     * メッセージの送信側・受信側で formerRole だったものを newRole にする。
     */
    public void removeRelationOfMsgWhileChangeSourceTarget(List messages, UClassifierRole formerRole,
            UClassifierRole newRole) {
        // Entries that are not messages, and messages not on this link, are skipped. Sender and
        // receiver are checked separately, so a message from formerRole to itself gets both sides
        // changed.
        List onLink = getAllMessages();
        for (Iterator it = messages.iterator(); it.hasNext();) {
            Object each = it.next();
            if (!(each instanceof UMessage) || !onLink.contains(each)) {
                continue;
            }
            UMessage message = (UMessage) each;
            SimpleMessage simpleMessage = new SimpleMessage(entityStore, message);
            if (message.getSender() == formerRole) {
                simpleMessage.setSender(newRole);
            }
            if (message.getReceiver() == formerRole) {
                simpleMessage.setReceiver(newRole);
            }
        }
    }

    /**
     * 自己リンク (両端が同じ分類子ロール) の一端を newRole に替えたとき、メッセージ message の
     * 替えた端の側を newRole にする。direction が true ならメッセージはリンクの始端から終端へ
     * 向かうので、始端 (isSource) を替えたなら送信側を、終端なら受信側を替える。false なら逆。
     * messages (相互作用のメッセージ) に無いもの、conMessages (このリンクのメッセージ) に無いもの、
     * alreadySelfReverseMsg に有るものは替えない。
     */
    public void removeSelfRelationOfMsgWhileChangeSourceTarget(List messages, List conMessages,
            List alreadySelfReverseMsg, UMessage message, UClassifierRole newRole,
            boolean isSource, boolean direction) {
        // A null message is ignored rather than causing a failure.
        if (message == null || !messages.contains(message) || !conMessages.contains(message)
                || alreadySelfReverseMsg.contains(message)) {
            return;
        }
        SimpleMessage simpleMessage = new SimpleMessage(entityStore, message);
        // When direction and isSource are both true or both false, the sender changes; when they
        // differ, the receiver changes. For example, a message running from end to start
        // (direction false) whose start moved (isSource true) gets a new receiver.
        if (isSource == direction) {
            simpleMessage.setSender(newRole);
        } else {
            simpleMessage.setReceiver(newRole);
        }
    }
}
