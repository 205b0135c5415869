/*
 * Adds an association-end part to the classifier currently selected, as one transaction on the
 * current project's store. execute first asks getSelectedClassifier for the selection and then
 * checks the store, and it returns without any change if either is missing. Otherwise it opens a
 * transaction, lets a SimpleAssociationEnd on that store create the part for the classifier, and
 * commits. A UML semantics error is shown as a "uml" message and a transaction error as an
 * exception, and either one aborts the transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreatePropertyWithAssociationFromPrjCommand extends BaseCommand {

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            UClassifier selected = getSelectedClassifier();
            if (selected == null) {
                return;
            }
            if (store == null) {
                return;
            }
            store.beginTransaction();
            SimpleAssociationEnd associationEnd =
                    new SimpleAssociationEnd(store);
            associationEnd.createPart(selected);
            store.commitTransaction();
        } catch (UMLSemanticsException error) {
            ErrorReporter.showMessage("uml", error.getMessage());
            store.abortTransaction();
        } catch (BadTransactionException error) {
            ErrorReporter.showException(error);
            store.abortTransaction();
        }
    }

    /**
     * Returns the selected element only when it is a UClassifier. No selection, or a selection of
     * any other kind, yields null, and then execute does nothing.
     */
    protected UClassifier getSelectedClassifier() {
        UModelElement element =
                AppContext.selectionManager.getSelectedElement();
        if (element == null) {
            return null;
        }
        if (element instanceof UClassifier) {
            return (UClassifier) element;
        }
        return null;
    }
}
