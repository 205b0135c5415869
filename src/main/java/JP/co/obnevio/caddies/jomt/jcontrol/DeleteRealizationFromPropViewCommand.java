/*
 * Deletes the realizations listed in the selected project-view component, which must be a
 * RealizationListView or a RealizationView. All removals happen inside one transaction on the
 * current entity store, and each listed item is cast to UUsage before its SimpleUml wrapper is
 * removed. A BadTransactionException aborts the transaction and is logged and shown. Any other
 * exception aborts it and is rethrown to the outer handler, which logs and shows it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.RealizationListView;
import unnamed.RealizationView;

public class DeleteRealizationFromPropViewCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory
            .getLogger(DeleteRealizationFromPropViewCommand.class);

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
            // Any other selection ends the command before a transaction begins.
            if (!(comp instanceof RealizationListView || comp instanceof RealizationView)) {
                return;
            }

            Iterator it = null;
            if (comp instanceof RealizationListView) {
                it = ((RealizationListView) comp).getRealizations();
            } else if (comp instanceof RealizationView) {
                it = ((RealizationView) comp).getRealizations();
            }

            try {
                model.beginTransaction();
                SimpleUmlUtil.setEntityStore(model);
                // A null iterator just commits an empty transaction. An item that is not a UUsage
                // throws ClassCastException, which aborts all removals made so far.
                while (it != null && it.hasNext()) {
                    SimpleUmlUtil.getSimpleUml((UUsage) it.next())
                            .remove();
                }
                model.commitTransaction();
            } catch (BadTransactionException ex) {
                logger.error("error has occurred.", ex);
                ErrorReporter.showException(ex);
                model.abortTransaction();
            } catch (Exception ex) {
                model.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            logger.error("error has occurred.", ex);
            ErrorReporter.showException(ex);
        }
    }
}
