/*
 * Removes one region, chosen by a numeric index given through setArgument, from a composite state.
 * The state is either set explicitly or taken from the current diagram, where exactly one
 * composite-state presentation must be selected. The removal goes through the SimpleUML wrapper.
 * UML semantic errors and transaction errors are shown to the user and abort any transaction this
 * command opened. Other exceptions abort the transaction and are then reported by the outer
 * handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 複合状態からリージョンを削除する.
 */
public class DeleteRegionCommand extends BaseCommand {

    private UCompositeState compositeState;

    /**
     * -1 means no index was given; execute returns immediately while it keeps this value.
     */
    private int regionIndex = -1;

    /**
     *　{@inheritDoc}
     */
    @Override
    public void setArgument(String eventName) {
        try {
            // A non-numeric argument is ignored and leaves the previous index in place, which is
            // -1 unless one was parsed earlier.
            regionIndex = Integer.parseInt(eventName);
        } catch (NumberFormatException ex) {
        }
    }

    public void setCompositeState(UCompositeState compositeState) {
        this.compositeState = compositeState;
    }

    @Override
    public void execute() {
        if (regionIndex == -1) {
            return;
        }

        try {
            // An explicitly set state takes precedence. A state found from the selection is stored
            // in the field, so a later execute on the same instance reuses it instead of reading
            // the selection again.
            if (compositeState == null) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    UPresentation[] uPresentations = view.getSelectedPresentations();
                    // More than one selected presentation, or a single one that is not a composite
                    // state, leaves compositeState null and the command does nothing.
                    if (uPresentations != null && uPresentations.length == 1
                            && uPresentations[0] instanceof ICompositeStatePresentation) {
                        compositeState = (UCompositeState) uPresentations[0].getModel();
                    }
                }
            }

            if (compositeState == null) {
                return;
            }

            EntityStore store = AppContext.projectManager.getCurrentProject().doc;

            try {
                // When not useTransaction, the caller owns the transaction, so this command neither
                // commits nor aborts it.
                if (useTransaction) {
                    store.beginTransaction();
                }

                ((SimpleCompositeState) SimpleUmlUtil.getSimpleUml(compositeState))
                        .removeRegion(regionIndex);

                if (useTransaction) {
                    store.commitTransaction();
                }
            } catch (UMLSemanticsException ex) {
                ErrorReporter.showError("uml", ex.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                // Only this branch rethrows, so the outer catch reports the exception after the
                // abort; the two catches above report their own errors and stop there.
                throw e;
            } // end try
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
