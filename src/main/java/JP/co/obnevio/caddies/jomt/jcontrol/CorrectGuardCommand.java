/*
 * Walks every entity in the current project's store and adds each transition's guard to the store
 * when the store lacks it, so guards reachable only through a transition become stored entities
 * again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import javax.swing.undo.StateEditable;

/**
 * ガードの参照を回復するコマンドです。
 */
public class CorrectGuardCommand extends CorrectModelCommand {

	/**
	 * Set by correct() before registerGuard reads it.
	 */
	private JomtEntityStore store = null;

	/**
	 * ガードを回復します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {

		if (project == null) {
			return;
		}
		store = project.doc;
		SimpleUmlUtil.setEntityStore(store);

		for (Object element : store.getEntities()) {
			if (element instanceof UTransition) {
				UTransition transition = (UTransition) element;
				registerGuard(transition.getGuard());
			}
		}
	}

	/**
	 * Null guards and guards already stored are skipped, so no guard is added twice.
	 */
	private void registerGuard(UGuard guard) {
		if (guard != null && !store.contains(guard)) {
			store.add(guard);
		}
	}
}
