/*
 * Splits model parts that more than one owner refers to. correct walks a snapshot of the store.
 * fixedReference records the first path or message that refers to each name label or action. A
 * later path with the same label gets a clone of it. A later message with the same action gets a
 * cloned action, which is added to the store with its arguments and linked both ways. The original
 * label or action is then pointed back at its first owner. Comments whose first presentation has
 * another model go to correctModelReference, and sequence diagrams drop presentations that belong
 * to a different diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.undo.StateEditable;

import lombok.SneakyThrows;

/**
 * 重複参照の関係を修復するためのCommandクラス。
 * 
 */
public class CorrectDuplicateReferenceCommand extends CorrectModelCommand {
	/**
	 * コンストラクタ
	 */
	public CorrectDuplicateReferenceCommand() {
		super();
	}

	/**
	 * モデル構造の一貫性をチェックし、不正であれば補正する。
	 * 
	 * @throws IllegalModelTypeException
	 *             予期せぬモデルタイプの場合の例外
	 */
	@SneakyThrows
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		JomtEntityStore doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		// A snapshot, so the store additions below do not disturb the loop.
		Object items[] = doc.getEntities().toArray();
		// Keyed by the label or action object, with the first path or message that referred to it
		// as the value.
		Map fixedReference = new HashMap();// fixed reference

		for (int i = 0; i < items.length; i++) {
			Object item = items[i];
			if (item instanceof IPathPresentation) {// as name presentation
				IPathPresentation path = (IPathPresentation) item;
				ILabelPresentation label = path.getNamePresentation();
				if (label != null) {
					if (fixedReference.containsKey(label)) {
						path.setNamePresentation((ILabelPresentation) label
								.clone());
						// The shared label is pointed back to the path that claimed it first, and
						// the later path keeps the clone.
						label.setCompositeParent((IUPresentation) fixedReference
								.get(label));
					} else {
						fixedReference.put(label, path);
					}
				}
			} else if (item instanceof UMessage) {// as action
				UMessage message = (UMessage) item;
				UAction action = message.getAction();
				if (action != null) {
					if (fixedReference.containsKey(action)) {
						UAction clonedAction = (UAction) action.clone();
						doc.add(clonedAction);
						// Each argument in the clone's argument list is added to the store too.
						Iterator arguments = clonedAction.getActualArguments()
								.iterator();
						while (arguments.hasNext())
							doc.add((UArgument) arguments.next());
						clonedAction.setMessage(message);
						message.setAction(clonedAction);
						// The original action is tied back to the first message, and the later
						// message now owns the clone.
						action.setMessage((UMessage) fixedReference.get(action));
					} else {
						fixedReference.put(action, message);
					}
				}
			} else if (item instanceof UComment) {
				UModelElement element = (UModelElement) item;
				// Only the first presentation is checked; a comment without presentations is
				// skipped.
				if (!element.getPresentations().isEmpty()
						&& ((IUPresentation) element.getPresentations().get(0))
								.getModel() != element) {
					correctModelReference(element);
				}
			} else if (item instanceof USequenceDiagram) {
				USequenceDiagram diagram = (USequenceDiagram) item;
				// Copied to an array because removePresentation changes the diagram's list.
				Object[] presentations = diagram.getPresentations().toArray();
				for (int j = 0, length = presentations.length; j < length; j++) {
					IUPresentation presentation = (IUPresentation) presentations[j];
					if (presentation.getDiagram() != diagram) {
						diagram.removePresentation(presentation);
					}
				}
			}
		}
	}
}
