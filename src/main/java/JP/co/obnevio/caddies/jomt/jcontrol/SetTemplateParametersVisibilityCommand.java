/*
 * Flips the template-parameter visibility of each classifier presentation among the current
 * diagram view's selected holders, in one transaction. A set of classifiers already handled makes
 * sure each is flipped once, even when several holders lead to it. Failures abort the transaction
 * and are all reported; errors other than transaction errors are rethrown to the outer handler
 * first.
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

import java.util.HashSet;
import java.util.Set;

/**
 * テンプレートパラメータの表示・非表示設定
 * 
 */
public class SetTemplateParametersVisibilityCommand extends BaseCommand {

    /**
     * 本Commandを実行します
     */
    public void execute() {
        try {
            EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
            // A missing diagram view makes this call fail before any transaction starts; the outer
            // catch reports it.
            Object[] models = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
            if (models == null || models.length == 0) {
                return;
            }
    
            try {
                entityStore.beginTransaction();
                Set protesss = new HashSet();
                for (int i = 0; i < models.length; ++i) {
                    // Every selected holder must be a PresentationHolder; any other object fails
                    // the cast, and the whole change is aborted.
                    PresentationHolder userObject = (PresentationHolder) models[i];
                    IUPresentation presentation = userObject.getPresentation();
                    if (!(presentation instanceof IClassifierPresentation)) {
                        continue;
                    }
                    IClassifierPresentation classifier = (IClassifierPresentation) presentation;
                    boolean toSetTrue = !classifier.isTemplateParameterVisibility();
                    
                    // Set membership uses the classifier's equals and hashCode. For example, two
                    // holders of one classifier flip it once, rather than twice and back to where
                    // it started.
                    if (!protesss.contains(classifier)) {
                        classifier.setTemplateParameterVisibility(toSetTrue);
                        protesss.add(classifier);
                    }
                }
                
                entityStore.commitTransaction();
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                entityStore.abortTransaction();
            } catch (Exception e) {
                entityStore.abortTransaction();
                throw e;
            }
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }
}
