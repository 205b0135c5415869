/*
 * Toggles whether each selected classifier presentation shows its bound template parameter names,
 * in one transaction on the current project's store. Every selected holder is visited, and
 * presentations that are not classifiers are skipped. Each classifier receives the value from
 * needsNameVisibilityToggle and is then resized.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 束縛されたテンプレートパラメータ名の表示・非表示を切り替えるコマンドです。
 *
 */
public class SetBoundTemplateParameterNameVisibilityCommand
        extends BaseCommand {

    public SetBoundTemplateParameterNameVisibilityCommand() {
    }
    
    @Override
    public void execute() {
        try {            
            EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        	// Assumes a current diagram view. A null view throws inside the outer try and is
        	// reported there.
        	Object[] targets = view.getSelectedHolders();
        	if (targets == null || targets.length == 0) {
        		return; 	
        	}
            try {
                doc.beginTransaction();           
            
                for (int i = 0; i < targets.length; i++) {
                	// Every selected entry is cast to PresentationHolder.
                	PresentationHolder holder = 
                		(PresentationHolder) targets[i];
					IUPresentation presentation = holder.getPresentation();
					if (!(presentation instanceof IClassifierPresentation)) {
						continue;
					}

					// 表示・非表示を変更
					IClassifierPresentation cp 
							= (IClassifierPresentation)presentation;
					// Each classifier is flipped on its own value, so a mixed selection stays
					// mixed in reverse: one shown and one hidden become hidden and shown.
					cp.setBoundClassTemplateParameterNameVisibility(
                		needsNameVisibilityToggle(cp));
					// Resized after the change so the figure reflects the new display setting.
					cp.resize();
                }              
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                // A BadTransactionException is reported and aborted. Other exceptions abort and
                // are rethrown to the outer catch.
                ErrorReporter.showException(bte);
                doc.abortTransaction();
            } catch (Exception e) {
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Returns the opposite of the current flag; subclasses may override it to return a fixed
     * value.
     */
    protected boolean needsNameVisibilityToggle(IClassifierPresentation p) {
    	return !p.isBoundClassTemplateParameterNameVisibility();
    }
}
