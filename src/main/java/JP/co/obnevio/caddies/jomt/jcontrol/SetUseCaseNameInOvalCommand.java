/*
 * Sets or toggles whether use case names are drawn inside the oval, for the presentations in the
 * field or else the current diagram's selection, within one transaction. Presentations that are
 * not use cases are skipped, and each use case processed also has auto-resize set to
 * withinOvalName.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ユースケース名を楕円内へ表示する設定処理を行うコマンドです。<br>
 */
public class SetUseCaseNameInOvalCommand extends BaseCommand{
	
	/**
	 * 変更する対象のプレゼンテーションの配列です．
	 * nullが指定された場合，現在編集中の図上で選択されている要素が対象として変更されます．
	 */
	protected IUPresentation[] presentations = null;
	
	/**
	 * withinOvalMode が true の場合に設定する値です。
	 * 自動リサイズの設定値としても使われます。
	 */
	protected boolean withinOvalName = true;
	
	/**
	 * true の場合は withinOvalName の値を設定し、false の場合は現在の値を反転します。
	 */
	protected boolean withinOvalMode = false;
	
	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute() {
		// ストア取得
		EntityStore store = AppContext.projectManager.getCurrentProject().doc;
		try {
			// 対象の図表要素を設定します。
			IUPresentation [] updatePresentations = presentations;
			if(updatePresentations == null){
				DiagramView uxView = AppContext.applicationContext.getCurrentDiagramView();
				if(uxView != null){
					updatePresentations = uxView.getSelectedPresentations();
					// Stores the resolved selection, so repeated execute calls on this instance
					// act on the same presentations.
					presentations = updatePresentations;
				}
			}
			// With no targets, no transaction is opened.
			if(updatePresentations == null || updatePresentations.length == 0){
				return;
			}
			
			// 変更を実際に行います
			try {
				// 修正開始
				store.beginTransaction();
				for(int i = 0; i < updatePresentations.length; i++){
					if(!(updatePresentations[i] instanceof IUseCasePresentation)){
						continue;
					}
					IUseCasePresentation uc = (IUseCasePresentation)updatePresentations[i];
					boolean nameInOvalValue = uc.isWithinOvalName();
					// In set mode the value is written only when it differs; in toggle mode it is
					// inverted, e.g. true becomes false.
					if(this.withinOvalMode){
						if(nameInOvalValue != withinOvalName){
							uc.setWithinOvalName(withinOvalName);
						}
					}else{
						uc.setWithinOvalName(!nameInOvalValue);
					}
					// Auto-resize follows withinOvalName in both modes, not the resulting name
					// setting: with the defaults, a name toggled to false still gets auto-resize
					// true.
					uc.setAutoResize(withinOvalName);
				}
				
				// コミット
				store.commitTransaction();
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				store.abortTransaction();
			} catch (Exception e) {
				store.abortTransaction();
				throw e;
			} 
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}
}
