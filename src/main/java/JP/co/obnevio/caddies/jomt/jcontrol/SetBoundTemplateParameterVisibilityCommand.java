/*
 * Toggles bound template parameter display on each selected classifier presentation, adding or
 * removing template binding presentations on the diagram to match. For a classifier whose display
 * is off, it runs AddTemplateBindingPresentationCommand with the diagram, the holder's element and
 * the presentation. For one whose display is on, collectBoundBindings gathers the binding
 * presentations bound to this classifier's model, and DeleteFromDgmCommand removes them. The flag
 * is stored and the figure resized afterwards, all inside one transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITemplateBindingPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 束縛されたテンプレートパラメータの表示・非表示を切り替えるコマンドです。
 *
 */
public class SetBoundTemplateParameterVisibilityCommand
        extends BaseCommand {

    public SetBoundTemplateParameterVisibilityCommand() {
    }
    
    @Override
    public void execute() {
        try {            
            EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        	// Assumes a current diagram view; the selection must contain only PresentationHolders,
        	// since each one is cast below.
        	Object[] targets = view.getSelectedHolders();
        	if (targets == null || targets.length == 0) {
        		return; 	
        	}
            try {
                doc.beginTransaction();           
            
                for (int i = 0; i < targets.length; i++) {
                	PresentationHolder holder = 
                		(PresentationHolder) targets[i];
					IUPresentation presentation = holder.getPresentation();
					if (!(presentation instanceof IClassifierPresentation)) {
						continue;
					}

					// 表示・非表示を変更
					IClassifierPresentation cp 
							= (IClassifierPresentation)presentation;
					// v is the new state: true when display is currently off, so turning it on
					// adds the bindings.
					boolean v = needsVisibilityToggle(cp);
					if (v) {
						// The nested command runs inside this command's open transaction, and the
						// holder's element must be a UClassifier for the cast.
						new AddTemplateBindingPresentationCommand(
							view.getDiagram(), // 表示先の図
							(UClassifier)holder.getElement(), // ソース
							presentation // ターゲット
						).execute();
					}
					else {
						List deleteList = collectBoundBindings(cp);
						// The delete call is skipped when no matching binding presentation is
						// found.
						if (!deleteList.isEmpty()) {
							 new DeleteFromDgmCommand().deletePresentations(doc, 
									 						view.getDiagram(), deleteList);
						}
					}
					// The flag is stored only after the add or delete has run, then the figure is
					// resized.
					cp.setBoundClassTemplateParameterVisibility(v);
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
     * Returns the opposite of the current flag, which execute uses as the new state.
     */
    protected boolean needsVisibilityToggle(IClassifierPresentation p) {
    	return !p.isBoundClassTemplateParameterVisibility();
    }

	private List collectBoundBindings(IClassifierPresentation p) {
		List deleteList = new ArrayList();
		// Only clients that are template binding presentations are considered.
		for (Object client : p.getClients()) {
			if (!(client instanceof ITemplateBindingPresentation)) {
				continue;
			}
			UTemplateBinding binding = (UTemplateBinding) 
				((ITemplateBindingPresentation)client).getModel();
			// Matching is by reference: only bindings whose bound element is this presentation's
			// model are collected, and other bindings attached to it are left in place.
			if (binding.getBoundElement() == p.getModel()) {
				deleteList.add(client);
			}
		}
		return deleteList;
	}
}
