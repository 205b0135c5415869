/*
 * Reads the parameter iterator from the selected list view, then wraps each parameter with
 * SimpleUmlUtil and removes it. The transaction commits once after the loop, so the removals
 * commit or abort together.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ParameterListView;

/**
 * Removes the parameters listed in the selected ParameterListView inside one transaction; any
 * other selection is a no-op.
 */
public class DeleteParameterFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
            if (!(comp instanceof ParameterListView)) {
                return;
            }

            // The iterator is taken before the transaction begins and is walked only once inside
            // it.
            Iterator it = ((ParameterListView) comp).getParameters();

            try {
                model.beginTransaction();
                // Set before getSimpleUml so the wrappers act on the current project's store.
                SimpleUmlUtil.setEntityStore(model);
                while (it.hasNext()) {
                    SimpleUmlUtil.getSimpleUml((UParameter) it.next())
                            .remove();
                }
                model.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                // A transaction error is shown and then aborted, while other exceptions abort and
                // are rethrown to the outer catch, which shows them.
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
