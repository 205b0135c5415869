/*
 * Deletes the operations listed in the operation view selected in the project view, which may be
 * an OperationListView or a ClassOperationView. All deletions share one transaction on the current
 * entity store. Each operation is passed on its own to a DeleteFromModelCommand run through
 * executeCommand, and after each deletion the operation's sub-item id is cleared from the style
 * map. Any exception aborts the transaction and is shown to the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ClassOperationView;
import unnamed.OperationListView;

public class DeleteMethodFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
            // Any other selected component ends the command here, which also guarantees that one
            // of the branches below assigns the iterator.
            if (!(comp instanceof OperationListView || comp instanceof ClassOperationView)) {
                return;
            }
            Iterator it = null;
            if (comp instanceof OperationListView) {
                it = ((OperationListView) comp).getOperations();
                }
            if (comp instanceof ClassOperationView) {
                it = ((ClassOperationView) comp).getOperations();
            }

            try {
                model.beginTransaction();
                SimpleUmlUtil.setEntityStore(model);
                while (it.hasNext()) {
                    UOperation operation = (UOperation) it.next();
                    // A new single-element set is built for each operation, so each target reaches
                    // the inner command alone.
                    Set elements = new HashSet();
                    elements.add(operation);
                    // Each operation goes through DeleteFromModelCommand with confirmation off, so
                    // it is deleted as from the model without a dialog for each item, inside this
                    // command's transaction.
                    DeleteFromModelCommand deleteCommand = new DeleteFromModelCommand();
                    deleteCommand.setConfirmBeforeDelete(false);
                    // The inner command must not open its own transaction, because this command's
                    // transaction is already open and is committed or aborted below.
                    deleteCommand.setUseTransaction(false);
                    deleteCommand.setTargetElements(elements);
                    executeCommand(deleteCommand);
                    StyleSupport.clearSubItemIdInStyleMap(operation);
                }
                model.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                model.abortTransaction();
            } catch (Exception ex) {
                model.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
