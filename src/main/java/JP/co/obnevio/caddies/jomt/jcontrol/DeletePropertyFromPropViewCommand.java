/*
 * Deletes the properties listed in the PropertyListView selected in the project view, inside one
 * transaction on the current entity store. DeletableChecker must accept the listed properties
 * first. An association end is deleted by removing its whole association, and a port is removed
 * directly; any other property in the list is left as it is.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.PropertyListView;

public class DeletePropertyFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            Iterator it = getSelectedProperties();
            // Null means the selected component is not a PropertyListView, so there is nothing to
            // delete.
            if (it == null) {
                return;
            }

            DeletableChecker checker = new DeletableChecker();
            if (!checker.canDelete(it)) {
                return;
           }

            try {
                model.beginTransaction();
                SimpleUmlUtil.setEntityStore(model);
                // A new iterator is taken because the check above may already have walked the
                // first one.
                it = getSelectedProperties();
                while (it.hasNext()) {
                    UProperty prop = (UProperty) it.next();
                    // Example: a list holding one association end and one port removes that end's
                    // association and the port.
                    if (prop instanceof UAssociationEnd) {
                        SimpleUmlUtil
                                .getSimpleUml(((UAssociationEnd) prop)
                                .getAssociation()).remove();
                    } else if (prop instanceof UPort) {
                        SimpleUmlUtil.getSimpleUml((UPort) prop).remove();
                    }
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

    protected Iterator getSelectedProperties() {
        Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
        if (comp instanceof PropertyListView) {
            return ((PropertyListView) comp).getProperties();
        }
        return null;
    }
}
