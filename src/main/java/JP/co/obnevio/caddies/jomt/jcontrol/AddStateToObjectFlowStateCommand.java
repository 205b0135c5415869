/*
 * Adds a single state named "state" to the classifier-in-state type of an object flow state, and
 * only when that type has no in-states yet. The target comes from the field or from the first
 * selected diagram element when it is an object-flow-state presentation. The state is created in a
 * transaction and linked in both directions, and errors either roll back and show a message or
 * roll back and are rethrown to the outer handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * オブジェクトフローステートに状態を追加します。
 */
public class AddStateToObjectFlowStateCommand extends BaseCommand {

    @Override
    public void execute() {
        Project project = AppContext.projectManager
                .getCurrentProject();
        EntityStore store = project.doc;
        try {
            // When the field is unset it is filled from the selection and keeps that value for
            // later runs.
            if (objectFlowState == null) {
                Object[] selected = AppContext.applicationContext
                        .getSelectionManager().getSelectedElements().toArray();
                if (selected == null || selected.length == 0) {
                    return;
                }
                Object target = selected[0];

                if (!(target instanceof PresentationHolder)) {
                    return;
                }
                IUPresentation element = ((PresentationHolder) target).getPresentation();
                if (!(element instanceof IObjectFlowStatePresentation)) {
                    return;
                }
                IObjectFlowStatePresentation objectFlowStatePresentation = (IObjectFlowStatePresentation) element;
                objectFlowState = (UObjectFlowState) objectFlowStatePresentation
                        .getModel();
            }
            UClassifierInState classifier = (UClassifierInState) objectFlowState
                    .getType();
            // The command returns without change when the classifier already has any in-state, so
            // it adds at most one state this way.
            if (!classifier.getInStates().isEmpty()) {
                return;
            }
            try {
                // Unlike the region commands, this always opens a transaction.
                store.beginTransaction();
                SimpleState simple = new SimpleState(store);
                UState simpleInState = simple.createState("state");
                // Each element is recorded as changed before it is modified, and the link is made
                // on both sides: the state's inverse list and the classifier's in-state list.
                EntityStore.recordChange(simpleInState);
                simpleInState.addInStateInv(classifier);
                EntityStore.recordChange(classifier);
                classifier.addInState(simpleInState);
                // The helper's name is taken from the created state's own name before the
                // well-formedness check.
                simple.setName(simpleInState.getName().getName());
                simpleInState.ensureWellFormed();
                store.commitTransaction();
            } catch (UMLSemanticsException uml) {
                // UML and transaction errors are shown and rolled back here; other exceptions are
                // rolled back and rethrown to the outer catch, which shows them.
                ErrorReporter.showError("uml", uml.getMessage());
                store.abortTransaction();
            } catch (BadTransactionException bade) {
                ErrorReporter.showException(bade);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /** オブジェクトフローステート */
    private UObjectFlowState objectFlowState;

}
