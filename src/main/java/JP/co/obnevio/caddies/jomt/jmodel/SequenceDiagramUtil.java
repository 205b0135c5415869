/*
 * Brings a sequence diagram into line by first resizing every activation, then updating every
 * lifeline, then renumbering the messages. Renumbering groups the non-return messages in a map
 * keyed by their activator, using null for messages with no activator. It then walks the groups
 * depth-first from the null key, sorting each group top to bottom and giving each message its
 * parent's number plus its position.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * シーケンス図全体の整合（活性区間の大きさ、ライフラインの長さ、メッセージの通し番号）。
 */
public class SequenceDiagramUtil {

	private SequenceDiagramUtil() {
	}

	/**
	 * 活性区間とライフラインを合わせ直し、メッセージの番号を振り直します。
	 */
	public static void update(USequenceDiagram diagram) {
		updateActivations(diagram);
		updateIndexes(diagram);
	}

	/**
	 * すべての活性区間の大きさを合わせ直し、ライフラインの長さをそれに合わせます。
	 */
	public static void updateActivations(USequenceDiagram diagram) {
		// The loops work on a copy, so they never iterate the diagram's own collection while
		// resize and updateLifeline run.
		List presentations = new ArrayList(diagram.getPresentations());
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IActivationPresentation) {
				((IActivationPresentation) p).resize();
			}
		}
		// Lifelines are updated only after all activations are resized, so they are matched to the
		// final sizes.
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IClassifierRolePresentation) {
				((IClassifierRolePresentation) p).updateLifeline();
			}
		}
	}

	/**
	 * メッセージの通し番号を振り直します。起動元の無い呼び出しを上から 1, 2, …、あるメッセージが
	 * 起動した呼び出しをその番号に ".1", ".2", … を付けた番号にします。戻りメッセージは番号を持ちません。
	 */
	public static void updateIndexes(USequenceDiagram diagram) {
		Map byActivator = new HashMap();
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (!(p instanceof IMessagePresentation)) {
				continue;
			}
			IMessagePresentation mp = (IMessagePresentation) p;
			if (mp.isReturnMsgPresentation()) {
				// A return message's index is reset to "" only when it is not already empty.
				if (mp.getIndex() != null && mp.getIndex().length() > 0) {
					mp.setIndex("");
				}
				continue;
			}
			UMessage m = mp.getMessage();
			// Messages with no model or no activator share the null key and are numbered at the
			// top level.
			Object key = m == null ? null : m.getActivator();
			List siblings = (List) byActivator.get(key);
			if (siblings == null) {
				siblings = new ArrayList();
				byActivator.put(key, siblings);
			}
			siblings.add(mp);
		}
		// Numbering starts from the top-level group with an empty prefix.
		numberChildren(byActivator, null, "");
	}

	private static void numberChildren(Map byActivator, UMessage activator, String prefix) {
		List siblings = (List) byActivator.get(activator);
		if (siblings == null) {
			return;
		}
		// Siblings are sorted by the y of their source end, top first. Collections.sort is stable,
		// so messages at the same y keep the order in which they were collected.
		Collections.sort(siblings, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((IMessagePresentation) a).getSourceEndPnt().y,
						((IMessagePresentation) b).getSourceEndPnt().y);
			}
		});
		for (int i = 0; i < siblings.size(); i++) {
			IMessagePresentation mp = (IMessagePresentation) siblings.get(i);
			// For example, with the prefix "2." the third sibling gets the index "2.3".
			String index = prefix + (i + 1);
			// setIndex is called only when the index actually changes.
			if (!index.equals(mp.getIndex())) {
				mp.setIndex(index);
			}
			if (mp.getMessage() != null) {
				// The message itself is the key for its children. A group whose activator is never
				// reached by this walk keeps its old indexes.
				numberChildren(byActivator, mp.getMessage(), index + ".");
			}
		}
	}

	/**
	 * 新しいライフラインの既定の長さ。図のライフラインのうち一番長いものに揃えます（無ければ最小の長さ）。
	 */
	public static double getDefaultLifelineLength(UDiagram diagram) {
		// The length starts at LIFELINE_OFFSET as a floor. For example, with lifelines of 120 and
		// 200 the result is 200, and with no lifelines it is LIFELINE_OFFSET.
		double length = ClassifierRolePresentation.LIFELINE_OFFSET;
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IClassifierRolePresentation) {
				length = Math.max(length, ((IClassifierRolePresentation) p).getLifelineLength());
			}
		}
		return length;
	}
}
