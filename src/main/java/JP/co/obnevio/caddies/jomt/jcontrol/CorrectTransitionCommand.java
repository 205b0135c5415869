/*
 * Makes transitions and state vertices agree in one pass over a snapshot of the entities. A
 * transition is added to its source's outgoing and its target's incoming when missing. A vertex
 * drops outgoing or incoming entries whose transition points at another vertex.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 遷移と状態の相互参照を回復するコマンドです。<br>
 * 遷移の始点は遷移を outgoing に、終点は incoming に持ち、状態の outgoing/incoming は
 * その状態を始点/終点とする遷移だけを持ちます。
 */
public class CorrectTransitionCommand extends CorrectModelCommand {

	/**
	 * 遷移と状態の相互参照を補正します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (Object element : project.doc.getEntities().toArray()) {
			if (element instanceof UTransition) {
				UTransition transition = (UTransition) element;
				UStateVertex source = transition.getSource();
				if (source != null && !source.getOutgoings().contains(transition)) {
					source.addOutgoing(transition);
				}
				UStateVertex target = transition.getTarget();
				if (target != null && !target.getIncomings().contains(transition)) {
					target.addIncoming(transition);
				}
			} else if (element instanceof UStateVertex) {
				UStateVertex vertex = (UStateVertex) element;
				for (Object o : vertex.getOutgoings().toArray()) {
					// A transition listed in A's outgoing but with source B leaves A here and is
					// added to B when the transition itself is visited.
					if (((UTransition) o).getSource() != vertex) {
						vertex.removeOutgoing((UTransition) o);
					}
				}
				for (Object o : vertex.getIncomings().toArray()) {
					if (((UTransition) o).getTarget() != vertex) {
						vertex.removeIncoming((UTransition) o);
					}
				}
			}
		}
	}
}
