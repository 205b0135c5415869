/*
 * Toggles template parameter visibility on the classifier presentations behind the current
 * diagram's selected holders, in one transaction. A presentation reached through several holders
 * is toggled only once, which is tracked in a set; presentations that are not classifiers are
 * skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.HashSet;
import java.util.Set;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * テンプレートパラメータの表示を切り替えます。<br>
 */
public class SetTemplateParametersVisibilityCommand extends BaseCommand{


	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute() {
		try {
			// ストア取得
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			// 選択中の要素を取得します。
			Object[] objs = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
			// Returning here avoids opening a transaction when there is nothing to change.
			if(objs == null || objs.length == 0){
				return;
			}
			
			// 変更を実際に行います
			try {
				// 修正開始
				store.beginTransaction();

				// 多重処理回避の為に修正したものは記憶
				Set set = new HashSet();
    			for(int i = 0; i < objs.length; i++){
    				// Each selected object must be a PresentationHolder; otherwise the cast throws
    				// and the whole change is rolled back.
    				IUPresentation pre = ((PresentationHolder)objs[i]).getPresentation();
    				if(pre instanceof IClassifierPresentation){
    					IClassifierPresentation c = (IClassifierPresentation)pre;
    					boolean selected = c.isTemplateParameterVisibility();
    					// Without this check a presentation reached twice would be flipped back,
    					// e.g. visible, then hidden, then visible again.
    					if(!set.contains(c)){
    						c.setTemplateParameterVisibility(!selected);
    						set.add(c);
    					}
    				}
    			}
				// コミット
				store.commitTransaction();
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				store.abortTransaction();
			} catch (Exception e) {
				store.abortTransaction();
				// Other failures are rolled back and rethrown, then reported by the outer catch.
				throw e;
			} 
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

}
