/*
 * Adds back to the entity store any trigger that a transition refers to but the store lacks,
 * walking a snapshot since add changes the store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import javax.swing.undo.StateEditable;

/**
 * トリガーの参照を回復するコマンドです。
 */
public class CorrectTriggerCommand extends CorrectModelCommand {

	/**
	 * 遷移のトリガーのうち、ストアに無いものをストアに戻します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		JomtEntityStore store = project.doc;
		for (Object element : store.getEntities().toArray()) {
			if (element instanceof UTransition) {
				UModelElement trigger = ((UTransition) element).getTrigger();
				if (trigger != null && !store.contains(trigger)) {
					store.add(trigger);
				}
			}
		}
	}
}
