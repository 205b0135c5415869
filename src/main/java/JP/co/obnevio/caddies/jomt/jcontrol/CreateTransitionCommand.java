/*
 * Creates a transition between two state vertices on a state-chart-based diagram, and also serves
 * for data-flow arrows. createModelElement builds the transition in the diagram's state machine
 * from the models of the source and target presentations, then fills in the name and guard. A data
 * flow gets a numbered guard label and tagged values. Otherwise, default event or guard labels are
 * added in two cases: transitions leaving composite or submachine states, and transitions leaving
 * a junction or choice that has at most one outgoing transition.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateTransitionCommand extends
		CreateRelationCommand {
	private String name = null;

	private String guard = null;

	private String arrowType = null;

	/**
	 * When true, the transition is tagged as a data flow, and the default labels for the composite
	 * and junction cases are skipped.
	 */
	private boolean dataflow = false;

	@Override
	protected boolean canExecute() {
		// Only the source presentation is passed to the validity check.
		return TransitionPresentationUtil
				.isValidWithAlertMsg(sourcePresentation, null);
	}

	@Override
	protected UModelElement createModelElement(EntityStore es) {
		UStateChartDiagram stateDgm = (UStateChartDiagram) diagram;
		UStateMachine stateMachine = stateDgm.getStateMachine();

		// Index 0 holds the source vertex and index 1 the target. Both models are cast to
		// UStateVertex, so both presentations must carry state-vertex models.
		UStateVertex[] vertexs = new UStateVertex[2];
		vertexs[0] = (UStateVertex) sourcePresentation.getModel();
		vertexs[1] = (UStateVertex) targetPresentation.getModel();

		SimpleTransition simpleTransition = new SimpleTransition(es);
		createdElement = simpleTransition.createTransition(stateMachine, vertexs);
		// The name and guard are applied only when non-null. The branches below may replace them.
		if (name != null) {
			simpleTransition.setName(name);
		}
		if (guard != null) {
			simpleTransition.setGuard(guard);
		}
		// The data-flow guard replaces any guard set above, using a project counter read by
		// post-increment: a counter at 3 gives the label followed by "3" and leaves the counter at
		// 4.
		if (dataflow) {
			simpleTransition.setGuard(SystemSettings.getInstance()
					.getString("dfd.dataflow.name.label")
					+ AppContext.projectManager.getCurrentProject().dfdDataFlowNum++);
			simpleTransition.setTaggedValue("jude.dfd.kind.dataflow", "true");
			if (arrowType != null) {
				simpleTransition.setTaggedValue("jude.dfd.arrow.type",
						arrowType);
			}
		} else if (isCompositeTransition()) {
			simpleTransition.setName(SystemSettings.getInstance().getString(
					"transition.event.label"));
		} else if (isJunctionTransition()) {
			simpleTransition.setGuard(SystemSettings.getInstance().getString(
					"transition.guard.label"));
		}
		return createdElement;
	}

	public void setDataflow(boolean dataflow) {
		this.dataflow = dataflow;
	}

	public void setArrowType(String arrowType) {
		this.arrowType = arrowType;
	}

	/**
	 * True only on a "StateChart Diagram" whose source is a composite or submachine state and
	 * whose target is one of the ten kinds listed below. Any other target kind yields false.
	 */
	private boolean isCompositeTransition() {
		if (!"StateChart Diagram".equals(diagram.getDiagramType())) {
			return false;
		}

		if (!((sourcePresentation instanceof ICompositeStatePresentation)
				|| (sourcePresentation instanceof ISubmachineStatePresentation))) {
			return false;
		}

		if (targetPresentation instanceof ICompositeStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IFinalStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IShallowHistoryPresentation) {
			return true;
		} else if (targetPresentation instanceof IDeepHistoryPresentation) {
			return true;
		} else if (targetPresentation instanceof IJunctionPointPresentation) {
			return true;
		} else if (targetPresentation instanceof IChoicePresentation) {
			return true;
		} else if (targetPresentation instanceof ISubmachineStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IJoinPresentation) {
			return true;
		} else if (targetPresentation instanceof IForkPresentation) {
			return true;
		} else if (targetPresentation instanceof IStubStatePresentation) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same ten target kinds as isCompositeTransition, but the source must be a junction
	 * or choice. It also returns false once the source has more than one outgoing transition, so a
	 * second default guard is not added when two transitions already leave it.
	 */
	private boolean isJunctionTransition() {
		if (!"StateChart Diagram".equals(diagram.getDiagramType())) {
			return false;
		}

		if (!((sourcePresentation instanceof IJunctionPointPresentation) || (sourcePresentation instanceof IChoicePresentation)))
			return false;

		if (getOutgoingTransitions().size() > 1) {
			return false;
		}

		if (targetPresentation instanceof ICompositeStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IFinalStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IShallowHistoryPresentation) {
			return true;
		} else if (targetPresentation instanceof IDeepHistoryPresentation) {
			return true;
		} else if (targetPresentation instanceof IJunctionPointPresentation) {
			return true;
		} else if (targetPresentation instanceof IChoicePresentation) {
			return true;
		} else if (targetPresentation instanceof ISubmachineStatePresentation) {
			return true;
		} else if (targetPresentation instanceof IJoinPresentation) {
			return true;
		} else if (targetPresentation instanceof IForkPresentation) {
			return true;
		} else if (targetPresentation instanceof IStubStatePresentation) {
			return true;
		} else {
			return false;
		}
	}

	// collects the transitions attached to the source that start from the source
	private List getOutgoingTransitions() {
		List ans = new ArrayList();
		List transitions = sourcePresentation.getClients();
		Iterator itr = transitions.iterator();
		while (itr.hasNext()) {
			IUPresentation next = (IUPresentation) itr.next();
			if (next instanceof ITransitionPresentation) {
				ITransitionPresentation transitionPresentation = (ITransitionPresentation) next;
				// The identity comparison keeps only transitions whose source is this presentation
				// and drops incoming ones. The contains check below drops duplicates in the client
				// list.
				if (sourcePresentation == transitionPresentation
						.getSourcePresentation()) {
					if (!ans.contains(transitionPresentation)) {
						ans.add(transitionPresentation);
					}
				}
			}
		}
		return ans;
	}
}
