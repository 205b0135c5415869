/*
 * Adds a stereotype to each selected diagram element that can take one, within a single store
 * transaction. execute uses preset targets or collects the selected holders whose element is
 * stereotypable. It then creates a stereotype for each element through the inherited
 * createStereotype and colors it when it became the element's stereotype. After committing it
 * calls onCreated. Semantic and transaction errors abort and are reported; other exceptions abort
 * and are rethrown to the outer catch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;

public class CreatePluralStereotypeFromPrjCommand extends CreateStereotypeCommand {

    private boolean refreshSuspended = false;

    /**
     * When set before execute, these holders are used instead of the current selection.
     */
    Object[] targetObjects = null;

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            // The loop runs at most once, because every path through its body returns or breaks.
            while (true) {
                if (targetObjects == null) {
                    targetObjects = collectTargets();
                }
                if (targetObjects == null) {
                    return;
                }
                try {
                    store.beginTransaction();
                    ViewSettings viewSettings = AppContext.applicationContext.getViewManager().getViewSettings();
                    viewSettings.setUpdateSuspended(refreshSuspended);
                    for (int i = 0; i < targetObjects.length; i++) {
                        PresentationHolder holder = (PresentationHolder) targetObjects[i];
                        // The inherited fields are overwritten for each element, so after the loop
                        // they hold the last element and its stereotype.
                        modelElement = (UModelElement) holder.getElement();
                        stereotype = createStereotype(store, modelElement);
                        // The stereotype is colored only when createStereotype's result is the
                        // element's current stereotype.
                        if (stereotype == modelElement.getStereotype()) {
                            ColorUtil.setStereotypeColor(stereotype);
                        }
                    }

                    store.commitTransaction();
                    viewSettings.setUpdateSuspended(false);
                } catch (UMLSemanticsException e) {
                    ErrorReporter.showException(e);
                    store.abortTransaction();
                    return;
                } catch (BadTransactionException e) {
                    ErrorReporter.showException(e);
                    store.abortTransaction();
                    return;
                } catch (Exception e) {
                    store.abortTransaction();
                    throw e;
                }
                // onCreated runs only after a successful commit, outside the transaction.
                onCreated();
                break;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    protected Object[] collectTargets() {
        // Each holder is cast to PresentationHolder, so the selection must consist of such
        // holders.
        Object[] holders = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
        if (holders == null || holders.length == 0) {
            return null;
        }
        ArrayList validHolders = new ArrayList();
        for (int i = 0; i < holders.length; i++) {
            PresentationHolder holder = (PresentationHolder) holders[i];
            UElement element = holder.getElement();
            if (isStereotypable(element)) {
                validHolders.add(holder);
            }
        }
        if (validHolders.size() == 0) {
            return null;
        }
        // null stands for no usable target, both for an empty selection and for one with no
        // stereotypable element.
        return validHolders.toArray();
    }

    @Override
    protected UModelElement findTargetElement() {
        // A directly selected model element takes priority over diagram holders.
        UModelElement modelElement = findSelectedModelElement();
        if (modelElement != null) {
            return modelElement;
        }
        Object[] holders = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
        if (holders == null || holders.length == 0) {
            return null;
        } else {
            return (UModelElement) holders[0];
        }
    }

}
