/*
 * Checks that the diagram viewer maps submachine states, object flow states, association paths and
 * template bindings to their own element classes, and that a submachine presentation accepts only
 * a submachine state model. It also checks how an object flow state presentation reports its
 * type's states. Finally, it checks that the id and name visibilities read true again once the
 * transaction that hid them is aborted.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jviewElement.AssociationElement;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.jomt.jviewElement.ObjectFlowStateElement;
import JP.co.obnevio.caddies.jomt.jviewElement.SubmachineStateElement;
import JP.co.obnevio.caddies.jomt.jviewElement.TemplateBindingElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;

import org.junit.jupiter.api.Test;

/**
 * Object flow states, submachine states, association paths and template bindings: what the editor
 * draws them as, and the object flow state's texts and visibilities.
 */
class ActivityPresentationsTest {

	@Test
	void eachPresentationIsDrawnByItsOwnElement() {
		// The two state presentations are given models before createElement; the path and binding
		// presentations are passed without one.
		DiagramViewElement viewer = new DiagramViewElement();
		SubmachineStatePresentation submachine = new SubmachineStatePresentation();
		submachine.setModel(new USubmachineStateImp());
		ObjectFlowStatePresentation objectFlow = new ObjectFlowStatePresentation();
		objectFlow.setModel(new UObjectFlowStateImp());

		assertTrue(viewer.createElement(submachine) instanceof SubmachineStateElement);
		assertTrue(viewer.createElement(objectFlow) instanceof ObjectFlowStateElement);
		assertTrue(viewer.createElement(new AssociationPathPresentation()) instanceof AssociationElement);
		assertTrue(viewer.createElement(new TemplateBindingPresentation()) instanceof TemplateBindingElement);
		assertTrue(submachine.isValidModel(new USubmachineStateImp()));
		// A composite state is refused even though it is also a state.
		assertFalse(submachine.isValidModel(new UCompositeStateImp()));
	}

	@Test
	void anObjectFlowStateShowsItsTypesStatesAndAnAbortRestoresItsVisibilities() {
		USimpleStateImp open = new USimpleStateImp();
		open.setNameString("Open");
		USimpleStateImp paid = new USimpleStateImp();
		paid.setNameString("Paid");
		UClassifierInStateImp order = new UClassifierInStateImp();
		order.addInState(open);
		order.addInState(paid);
		UObjectFlowStateImp state = new UObjectFlowStateImp();
		state.setType(order);
		ObjectFlowStatePresentation p = new ObjectFlowStatePresentation();
		p.setModel(state);

		// The type's states are listed in the order they were added, bracketed and
		// comma-separated.
		assertEquals("[Open, Paid]", p.getInStateString());
		assertTrue(p.getInStateWidth() > 0);
		// With no type there are no states to show, so the in-state text takes no height.
		state.setType(null);
		assertEquals(0, p.getInStateHeight());

		EntityStore store = new EntityStore();
		store.beginTransaction();
		// Both setters run while the transaction is open, so the abort below brings back the
		// visible state read afterwards.
		p.setIdVisibility(false);
		p.setNameVisibility(false);
		store.abortTransaction();
		assertTrue(p.getIdVisibility());
		assertTrue(p.getNameVisibility());
	}
}
