/*
 * Flips the template-parameter multiline setting of each classifier presentation among the current
 * diagram view's selected holders, all in one transaction. Holders whose presentation is not a
 * classifier are skipped, and any failure aborts the whole change and is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * テンプレートパラメータの折り返し設定を行います<br>
 * 
 */
public class SetTemplateParameterMuiltilineCommand extends BaseCommand {
    
    /**
     * 本Commandを実行します
     */
    public void execute() {

        try {
            EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
            // With no current diagram view this call fails, and the outer catch reports it; no
            // transaction has been started at that point.
            Object[] models = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
            if (models == null || models.length == 0) {
                return;
            }
            
            try {
                entityStore.beginTransaction();
            
                for (int i = 0; i < models.length; i++) {
                    // Every selected model must be a PresentationHolder. Otherwise the cast throws,
                    // the transaction is aborted and the error is reported.
                    PresentationHolder userObject = (PresentationHolder) models[i];
                    IUPresentation presentation = userObject.getPresentation();
                    // Each classifier is flipped from its own state; for example, one that is on
                    // and one that is off end up off and on.
                    if (!(presentation instanceof IClassifierPresentation)) {
                        continue;
                    }
                    IClassifierPresentation classifier = (IClassifierPresentation) presentation;
                    classifier.setTemplateParameterMultiline(!classifier.isTemplateParameterMultiline());
                }
                
                // The commit comes only after every holder has been processed, so all flips
                // succeed or none do.
                entityStore.commitTransaction();
                
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                entityStore.abortTransaction();
            } catch (Exception e) {
                // The error is reported here, after the abort, rather than rethrown.
                entityStore.abortTransaction();
                ErrorReporter.showException(e);
            } 
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }
}
