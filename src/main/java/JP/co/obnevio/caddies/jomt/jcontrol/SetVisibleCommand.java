/*
 * Base for commands that show or hide presentations, either forcing a given visibility or toggling
 * each one. setArgument or setVisible select the forced mode; execute resolves the targets from
 * the field or the current selection, applies the change inside a transaction unless one is
 * already open, calls postApply, and then sets the view's selection to its current value again.
 * Subclasses supply getVisibility and applyVisibility and may narrow the targets through isTarget
 * or allow empty selections.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 注釈などUMLで付加情報であるものの表示／非表示を切り替えるコマンドの基底クラスです。<br>
 */
public abstract class SetVisibleCommand extends BaseCommand {
	
	/**
	 * 変更する対象のプレゼンテーションの配列です．
	 * nullが指定された場合，現在編集中の図上で選択されている要素が対象として変更されます．
	 */
	protected IUPresentation[] presentations = null;
	
	/**
	 * コマンドとして有効な引数情報の場合の設定値です。
	 * explicitは true にしてセットしなければいけません。
	 */
	protected boolean visible = true;

	/**
	 * setVisibleでtrue/falseが外部から明示的に指定された場合、trueとします。
	 */
	protected boolean explicit = false;

	/**
	 * 引数で指定されたプレゼンテーション配列をセットします。
	 * @param presentations 
	 */
	public void setPresentations(IUPresentation[] presentations){
		this.presentations = presentations;
	}
	
	/**
	 * visibleの設定を行います。
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible){
		// Once set, explicit stays true for this instance, so later executions keep forcing rather
		// than toggling.
		this.visible = visible;
		// 明示的に変更したかどうかのフラグも true とします。
		this.explicit = true;
	}


	/**
	 * 外部からの引数情報より処理を決定し、そのフラグを設定します。<br>
	 * <br>
	 * 外部からの設定は"true"/"false"の文字列です。
	 * 他の文字列が指定された場合は設定値を変化させません。<br>
	 * また"true"/"false"のどちらが指定されたか記憶して、execute()の処理を決定します。<br>
	 * 
	 * @see BaseCommand#execute()
	 */
	@Override
	public void setArgument(String arg) {
		// Matching ignores case, so "TRUE" and "False" both work; null or any other text changes
		// nothing, which leaves toggle mode if setVisible was never called.
		if(arg != null && arg.equalsIgnoreCase("true")){
			this.setVisible(true);
		}
		if(arg != null && arg.equalsIgnoreCase("false")){
			this.setVisible(false);
		}
	}


	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute() {
		
		// ストア取得および入れ子状態の判定
		EntityStore store = AppContext.projectManager.getCurrentProject().doc;
		// isNested is true when no transaction is open yet; only then does this command begin,
		// commit or abort one, so inside an outer transaction its changes join that transaction.
		boolean isNested = ! store.isInTransaction();

		try {
			// 対象の図表要素を設定します。
			IUPresentation [] updatePresentations = presentations;
			if(updatePresentations == null){
				DiagramView uxView = AppContext.applicationContext.getCurrentDiagramView();
				if(uxView != null){
					updatePresentations = uxView.getSelectedPresentations();
					this.presentations = updatePresentations;
				}
			}
			// An empty array passes only when allowsEmptySelection returns true; a null array
			// always stops here.
			if( updatePresentations == null 
				|| 
				(! allowsEmptySelection() && updatePresentations.length == 0)
			){
				return;
			}
			
			// 変更を実際に行います
			try {
				// 修正開始
				if(isNested){
					store.beginTransaction();
				}
				applyChanges();
				
				// 後処理
				this.postApply();
				// コミット
				if(isNested){
					store.commitTransaction();
				}
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				if(isNested){
					store.abortTransaction();
				}
			} catch (Exception e) {
				if(isNested){
					store.abortTransaction();
				}
				// Other failures are rolled back only if this command opened the transaction, then
				// rethrown to the outer report.
				throw e;
			} 

			// 選択状態を設定し直します。
			DiagramView uxView = AppContext.applicationContext.getCurrentDiagramView();
			if(uxView != null){
				if(uxView.getSelectionManager() != null){
					// Re-applies the current selection unchanged once the visibility change is
					// done.
					uxView.getSelectionManager().setSelection(uxView.getSelectionManager().getSelection());
				}
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	/**
	 * プレゼンテーションの表示/非表示を切り替えます。<br>
	 * setArgument()の引数にfalse/trueを設定されている場合は、既存の状態に関らずパラメータを適用します。<br>
	 */
	protected void applyChanges(){
		applyToPresentations();
	}

	/**
	 * プレゼンテーションから表示の設定値を切り替えます。
	 */
	protected void applyToPresentations(){
		// Reads the presentations field, which execute has already filled from the selection when
		// it was null.
		for(int i = 0; i < presentations.length; i++){
			if(!isTarget(presentations[i])){
				// 対象外のプレゼンテーションはそのまま無視します。
				continue;
			}
			boolean current = this.getVisibility(presentations[i]);
			// In forced mode only presentations whose state differs are written; otherwise each
			// one is inverted, e.g. visible becomes hidden.
			if(explicit){
				if(current != this.visible){
					applyVisibility(presentations[i], this.visible);							
				}
			}else{
				applyVisibility(presentations[i], ! current);					
			}
		}
	}

	
	/**
	 * 後処理が必要な場合にオーバーライドします。<br>
	 * コミットの前に呼ばれます。<br>
	 */
	protected void postApply(){
		// do nothing in the default implementation.
	}
	
	/**
	 * プレゼンテーションが変更する対象かどうか。<br>
	 * 
	 * @param presentation
	 * @return このコマンドにおいて変更する対象の場合には true / それ以外の場合には false
	 */
	protected boolean isTarget(IUPresentation presentation){
		// By default every presentation is a target.
		return true;
	}

	/**
	 * 対象のプレゼンテーションが表示状態にあるかどうかを判定します。
	 * 
	 * @param presentation
	 * @return 対象のプレゼンテーションが表示状態にある場合は true / 非表示の場合は false
	 */
	protected abstract boolean getVisibility(IUPresentation presentation);
	
	/**
	 * プレゼンテーションの表示状態を設定します。
	 * @param presentation
	 * @param visible 表示状態
	 */
	protected abstract void applyVisibility(IUPresentation presentation, boolean visible);
	
	/**
	 * プレゼンテーションが空（selection が空）で Command を実行するかどうかを返します．
	 * 
	 * @return 選択が空で実行するかどうかを表す boolean． デフォルト値 false（実行しない）
	 * 
	 */
	protected boolean allowsEmptySelection() { return false; }
	
}
