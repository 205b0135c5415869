/*
 * Removes every include listed in the IncludeListView selected in the project view, all in one
 * transaction on the current project's entity store. Nothing happens unless that component is an
 * IncludeListView and DeletableChecker accepts the listed includes. A BadTransactionException
 * aborts the transaction and is logged and shown. Any other exception also aborts it and is
 * rethrown to the outer handler, which logs and shows it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.IncludeListView;

public class DeleteIncludeFromPropViewCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory
            .getLogger(DeleteIncludeFromPropViewCommand.class);

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;

            Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
            if (!(comp instanceof IncludeListView)) {
                return;
            }
            Iterator it = null;
            IncludeListView includes = (IncludeListView) comp;
            it = includes.getIncludes();

            DeletableChecker checker = new DeletableChecker();
            if (!checker.canDelete(it)) {
                return;
            }

            try {
                model.beginTransaction();
                SimpleUmlUtil.setEntityStore(model);

                // A fresh iterator is fetched because the one given to DeletableChecker may
                // already have been walked by the check.
                it = includes.getIncludes();
                while (it.hasNext()) {
                    UInclude include = (UInclude) it.next();
                    SimpleUmlUtil.getSimpleUml(include).remove();
                }

                model.commitTransaction();
            } catch (BadTransactionException ex) {
                logger.error("error has occurred.", ex);
                ErrorReporter.showException(ex);
                model.abortTransaction();
            } catch (Exception ex) {
                model.abortTransaction();
                // The exception is rethrown only after the abort, so the outer catch can still log
                // and report it.
                throw ex;
            }
        } catch (Exception ex) {
            logger.error("error has occurred.", ex);
            ErrorReporter.showException(ex);
        }
    }
}
