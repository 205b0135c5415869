/*
 * Takes the transition iterator from whichever of the two panels is selected, then removes each
 * transition through its SimpleUml wrapper. A transaction failure is reported and aborted. Any
 * other failure is aborted, rethrown and reported by the outer catch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.StateInternalTransitionPanel;
import unnamed.TransitionSelectionPanel;

/**
 * Removes the transitions listed in an internal-transition panel or a transition selection panel,
 * all inside one transaction.
 */
public class DeleteInternalTransitionFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
            Iterator it = null;
            // The internal-transition panel is tested first, so a component that is both kinds
            // uses its transitions.
            if (comp instanceof StateInternalTransitionPanel) {
                it = ((StateInternalTransitionPanel) comp).getTransitions();
            } else if (comp instanceof TransitionSelectionPanel) {
                it = ((TransitionSelectionPanel) comp).getTransitions();
            } else {
                // Other components make this a no-op before a transaction is begun.
                return;
            }

            try {
                model.beginTransaction();
                // The utility is pointed at this project's store before any wrapper is fetched.
                SimpleUmlUtil.setEntityStore(model);
                while (it.hasNext()) {
                    SimpleUmlUtil.getSimpleUml((UTransition) it.next())
                            .remove();
                }
                // Commits even when the iterator yielded nothing.
                model.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                model.abortTransaction();
            } catch (Exception ex) {
                // Aborting before the rethrow leaves no transaction open when the outer catch
                // shows the error.
                model.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

}
