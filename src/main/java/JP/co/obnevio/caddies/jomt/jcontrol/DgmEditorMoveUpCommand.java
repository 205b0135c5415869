/*
 * Moves the single selected diagram element one position earlier in its owner's ordering. execute
 * reads the current view's selection. In a timing diagram it first passes a lone lifeline or state
 * condition to moveTimingElement, which builds a MoveLifelineCommand or MoveStateConditionCommand
 * and runs it through executeCommand. Separately, when exactly one selected holder wraps an
 * attribute or operation, a Simple* helper for its owner reorders it inside one transaction on the
 * current entity store, committed on success and aborted on any exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Command that moves the selected element one step up.<BR>
 *
 */
public class DgmEditorMoveUpCommand extends BaseCommand {

	@Override
	public void execute() {

		// The view and the store are read before the try block, so both catch handlers can abort a
		// transaction on this same store.
		DiagramView DgmEditor = AppContext.applicationContext.getCurrentDiagramView();
		EntityStore store = ProjectManager.getInstance().getCurrentStore();

		try {
			Object[] selected = DgmEditor.getSelectedHolders();

			// in a timing diagram lifelines and state conditions are moved
			if (DgmEditor.getDiagram() instanceof UTimingDiagram) {
				// No return follows, so the feature check below still runs after a timing move.
				moveTimingElement(selected);
			}

			// only features (attributes and operations) are moved below
			UModelElement me = getSelectedModelElement(selected);
			// A null result from getSelectedModelElement fails instanceof, so no transaction is
			// opened unless exactly one feature is selected.
			if (!(me instanceof UFeature)) { return; }

			store.beginTransaction();

			if (me instanceof UAttribute) {
				// ER attributes are tested first, so they are reordered by SimpleEREntity rather
				// than by the generic classifier branch.
				if (me instanceof ERAttribute) {
					EREntity parent = (EREntity)((ERAttribute)me).getNamespace();
					SimpleEREntity changer = new SimpleEREntity(store, parent);
					changer.upAttribute((ERAttribute)me);
				} else if (((UAttribute)me).getNamespace() != null) {
					UClassifier parent = (UClassifier)((UAttribute)me).getNamespace();
					SimpleClassifier changer = new SimpleClassifier(store, parent);
					changer.upAttribute((UAttribute)me);
				} else if (((UAttribute)me).getAssociationEnd() != null) {
					UAssociationEnd parent = ((UAttribute)me).getAssociationEnd();
					SimpleAssociationEnd changer = new SimpleAssociationEnd(store, parent);
					changer.upAttribute((UAttribute)me);
				}
			} else if(me instanceof UOperation) {

				// The namespace is cast to UClassifier, so a different owner type throws; the
				// generic catch then aborts and reports.
				UClassifier parent = (UClassifier)((UOperation)me).getNamespace();
				SimpleClassifier changer = new SimpleClassifier(store, parent);

				changer.upOperation(((UOperation)me));

			}

			store.commitTransaction();

		} catch (BadTransactionException e) {

			// A bad transaction is reported before the abort, whereas any other failure is aborted
			// first and reported afterwards.
			ErrorReporter.showException(e);
			store.abortTransaction();
		} catch (Exception e) {

			store.abortTransaction();
			ErrorReporter.showException(e);
		}

	}

	/**
	 * Moves the selected lifeline or state condition of a timing diagram.<BR>
	 * Works only when a single presentation is selected.<BR>
	 *
	 * @param selected the selected objects
	 */
	private void moveTimingElement(Object[] selected) {
		UPresentation[] ps = AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations();
		// Timing moves need exactly one selected presentation; otherwise this returns and execute
		// goes on to its feature check.
		if(ps.length != 1) { return; }

		PresentationHolder wrapper = (PresentationHolder)selected[0];
		UPresentation presentation = ps[0];
		UElement element = wrapper.getElement();

		if(presentation instanceof ILifelinePresentation) {
			moveLifelineUp(presentation);

		} else if (element instanceof UConstraint) {

			moveConstraintUp(element);
		}

	}

	/*
	 * moves the lifeline above its previous lifeline.
	 */
	private void moveLifelineUp(IUPresentation presentation) {

		ILifelinePresentation downLl = (ILifelinePresentation)presentation;
		MoveLifelineCommand cmd = new MoveLifelineCommand();
		cmd.setLifeline(downLl);

		// For the first lifeline no previous lifeline is set at all. Otherwise the one two places
		// back is passed: with order A, B, C and C selected, A is passed, so C comes after A and
		// ahead of B.
		if (downLl.getPrevious() != null){
			cmd.setPreviousLifeline(downLl.getPrevious().getPrevious());
		}

		executeCommand(cmd);

	}

	/*
	 * moves the state condition above the previous one.
	 */
	private void moveConstraintUp(UElement element) {

		// The owner is the first UClassifierRole among the constrained elements; a constraint with
		// none is left unchanged.
		UClassifierRole owner = JomtUtilities.getFirst(
			UClassifierRole.class,
			((UConstraint)element).getConstrainedElements());

		if(owner != null){

			// Subtracting two picks the constraint two places earlier as the new predecessor. With
			// [a, b, c] and c selected, no is 0 and a is passed; with b selected, no is -1, so the
			// command runs with no previous constraint set.
			int	no = owner.getConstraints().indexOf(element) - 2;

			MoveStateConditionCommand cmd = new MoveStateConditionCommand();
			cmd.setConstraint((UConstraint)element);

			if(no >= 0){
				cmd.setPreviousConstraint((UConstraint)owner.getConstraints().get(no));
			}

			executeCommand(cmd);

		}

	}

	/**
	 * Returns the model element of the single selected element.<BR>
	 *
	 * @param DgmEditor selected elements
	 * @return the model element, or null unless exactly one element is selected
	 */
	private UModelElement getSelectedModelElement(Object[] DgmEditor){
		UModelElement me;
		// Zero or several selected holders both give null, which execute uses to skip the feature
		// move.
		if(DgmEditor.length != 1){
			me = null;
		}else{
			PresentationHolder wrapper = (PresentationHolder)DgmEditor[0];
			me = (UModelElement)wrapper.getElement();
		}
		return me;
	}
}
