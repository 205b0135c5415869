/*
 * Renumbers the sequence labels of message presentations on a communication diagram.
 * setAllMessageIndex groups the diagram's message presentations by activating message.
 * numberChildren then walks that grouping from the top-level group (key null) downward. It sorts
 * each group by the message's position in its interaction and builds dotted labels from the
 * parent's label. The map built in the first pass is only read in the second.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * コミュニケーション図 (コラボレーション図) のエディタ。
 */
public class SimpleCollaborationDiagram extends SimpleDiagram {

    public SimpleCollaborationDiagram() {
    }

    public SimpleCollaborationDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleCollaborationDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }

    /**
     * 図のメッセージの番号を振り直す。起動元の無いメッセージを相互作用の中の順に 1, 2, …、
     * あるメッセージが起動したメッセージをその番号に ".1", ".2", … を付けた番号にする。
     */
    public void setAllMessageIndex() {
        // Keys are activator messages, with null for messages that no other message started.
        // Values list presentations in diagram order.
        Map byActivator = new HashMap();
        for (Iterator it = ((UDiagram) uElement).getPresentations().iterator(); it.hasNext();) {
            Object p = it.next();
            if (!(p instanceof IMessageCLPresentation)) {
                continue;
            }
            IMessageCLPresentation mp = (IMessageCLPresentation) p;
            UMessage message = mp.getMessage();
            // A presentation with no model message is filed with the top-level messages.
            Object key = message == null ? null : message.getActivator();
            List siblings = (List) byActivator.get(key);
            if (siblings == null) {
                siblings = new ArrayList();
                byActivator.put(key, siblings);
            }
            siblings.add(mp);
        }
        // Starts at the top-level group with an empty prefix, so first-level labels are plain
        // numbers such as "1" and "2".
        numberChildren(byActivator, null, "");
    }

    private void numberChildren(Map byActivator, UMessage activator, String prefix) {
        List siblings = (List) byActivator.get(activator);
        if (siblings == null) {
            return;
        }
        // List.sort is stable, so presentations with equal order, such as several without an
        // interaction, keep their diagram order.
        siblings.sort((a, b) -> Integer.compare(order((IMessageCLPresentation) a), order((IMessageCLPresentation) b)));
        for (int i = 0; i < siblings.size(); i++) {
            IMessageCLPresentation mp = (IMessageCLPresentation) siblings.get(i);
            // Example: with prefix "2." the third sibling (i = 2) gets "2.3".
            String index = prefix + (i + 1);
            // Labels that are already correct are left untouched.
            if (!index.equals(mp.getIndex())) {
                mp.setIndex(index);
            }
            if (mp.getMessage() != null) {
                // Recurses into messages activated by this one, passing for example "1." so they
                // become 1.1, 1.2 and so on.
                numberChildren(byActivator, mp.getMessage(), index + ".");
            }
        }
    }

    /** 相互作用のメッセージの並びでの位置。相互作用が無ければ最後。 */
    private static int order(IMessageCLPresentation mp) {
        UMessage message = mp.getMessage();
        // Returning MAX_VALUE sorts such messages after every message with a known position.
        if (message == null || message.getInteraction() == null) {
            return Integer.MAX_VALUE;
        }
        // indexOf gives -1 when the interaction does not list the message, which sorts it before
        // every listed one.
        return message.getInteraction().getMessages().indexOf(message);
    }
}
