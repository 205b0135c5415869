/*
 * Flips the multi-line display of template parameters on each classifier presentation in the
 * current diagram's selection, within one transaction. Selected holders whose presentation is not
 * a classifier are skipped.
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

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * テンプレートパラメータの複数行表示を切り替えます。<br>
 */
public class SetTemplateParameterMuiltilineCommand extends BaseCommand{
	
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
			// An empty or missing selection returns before any transaction is opened.
			if(objs == null || objs.length == 0){
				return;
			}
			
			// 変更を実際に行います
			try {
				// 修正開始
				store.beginTransaction();
				
    			for(int i = 0; i < objs.length; i++){
    				// Each selected object is cast to PresentationHolder; a failed cast lands in
    				// the inner catch, which rolls back the whole change and reports it.
    				IUPresentation pre = ((PresentationHolder)objs[i]).getPresentation();
    				if(pre instanceof IClassifierPresentation){
    					IClassifierPresentation uc = (IClassifierPresentation)pre;
    					// 操作は逆にする
    					uc.setTemplateParameterMultiline(!uc.isTemplateParameterMultiline());
    				}
    			}
    			 
				// コミット
				store.commitTransaction();
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				store.abortTransaction();
			} catch (Exception e) {
				// Other failures are rolled back and reported here rather than rethrown to the
				// outer handler.
				store.abortTransaction();
				ErrorReporter.showException(e);
			} 
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}
	
}
