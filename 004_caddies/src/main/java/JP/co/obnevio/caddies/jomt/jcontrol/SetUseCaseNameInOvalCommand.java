/*
 * Sets or flips whether each selected use-case presentation shows its name inside the oval, and
 * sets its auto-resize flag, all in one transaction on the current project's entity store. Targets
 * come from presentations or, when that is null, from the current diagram view's selection, which
 * is then kept in the field. Presentations that are not use cases are skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ユースケース名のオーバル内表示設定Command<br>
 * 
 */
public class SetUseCaseNameInOvalCommand extends BaseCommand {

    /**
     * 本Commandを適用する対象のPresentation.
     */
    protected IUPresentation[] presentations = null;

    /**
     * オーバル内表示および自動リサイズの設定値
     */
    protected boolean value = true;
    
    /**
     * trueの場合valueを設定し、falseの場合は現在のオーバル内表示を反転します
     */
    protected boolean useFixedValue = false;
    
    /**
     * execute関数
     */
    public void execute() {

        EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            
            // The selection is read only when no targets were given; once read it is stored, so a
            // later execute on the same instance reuses these targets rather than the new
            // selection.
            if (presentations == null) {
                DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
                if (diagramView == null) {
                    return;
                }
                
               presentations = diagramView.getSelectedPresentations();
            }
            // Returning here, before beginTransaction, means an empty or null selection opens no
            // transaction.
            if (presentations == null || presentations.length == 0) {
                return;
            }
    
            try {
                entityStore.beginTransaction();

                for (int i = 0; i < presentations.length; i++) {
                    if (!(presentations[i] instanceof IUseCasePresentation)) {
                        continue;
                    }
        
                    IUseCasePresentation ucp = (IUseCasePresentation) presentations[i];
                    boolean currentValue = ucp.isWithinOvalName();
                    
                    // With useFixedValue true, the setter is called only on a change: for example,
                    // value true with current true leaves the name as it is. Otherwise each use
                    // case is flipped from its own state, so a mixed selection stays mixed.
                    if (this.useFixedValue) {
                        if (currentValue != this.value) {
                            ucp.setWithinOvalName(this.value);
                        }
                    } else {
                        ucp.setWithinOvalName(!currentValue);
                    }
                    // Auto-resize takes value in both modes, not the new oval setting; with the
                    // default value of true it is turned on.
                    ucp.setAutoResize(value);
                }
                
                entityStore.commitTransaction();
            } catch (BadTransactionException bte) {
                // A BadTransactionException is reported before the abort; any other exception
                // aborts and is rethrown to the outer handler, which reports it.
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
