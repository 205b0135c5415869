package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * スタイル変更コマンド基底クラスです．<br>
 */
public abstract class SetStyleValueCommand extends BaseCommand{
	/**
	 * 変更対象の要素の配列です．nullが指定された場合，現在編集中の図上で選択されている要素が対象として変更されます．
	 */
	protected IStyleMapOwner[] owners = null;
	/**
	 * 設定後の値です．
	 * サブクラスでは execute()メソッド中で値を取得する場合，getValue()を使用してください．
	 */
	protected String value = null;

	/* (非 Javadoc)
	 * @see BaseCommand#setArgument(java.lang.String)
	 */
	@Override
	public void setArgument(String arg){
		// An argument that fails isValidValue is replaced by getDefaultValue() instead of being
		// rejected, so value always holds either an accepted value or the default.
		if(isValidValue(arg)){
			value = arg;
		}else{
			value = getDefaultValue();
		}
	}

	/**
	 * デフォルト値を返します． 
	 */
	abstract protected String getDefaultValue();

	/**
	 * 値が有効かどうかを返します．
	 * @param value 値
	 * @return 値が有効な場合 true / 無効な場合 false
	 */
	abstract public boolean isValidValue(String value);

	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute(){
		
		// ストア取得
		EntityStore store = AppContext.projectManager.getCurrentProject().doc;
		
		try {
			IStyleMapOwner[] targets = owners;
			// 対象指定されていない場合，現在編集中の図上の選択したアイテムに対して処理を行う
			DiagramView view = null;
			// With no explicit owners, the current selection is used and stored in owners, so
			// later calls of execute act on these same elements rather than on the selection at
			// that time.
			if(targets == null){
				view = AppContext.applicationContext.getCurrentDiagramView();
				if(view != null){
					targets = view.getSelectedPresentations();
					owners = targets;
				}
			}
			// A missing diagram view or an empty selection ends the command without any change.
			if(targets == null || targets.length == 0){
				return;
			}
			
			// 変更対象のリストの取得
			List<IStyleMapOwner> presentations = collectTargets(targets);
			// When every target already holds the value or does not support the key, no
			// transaction is started.
			if(presentations.isEmpty()){
				return;
			}
					
			try {
				// 修正開始
				if (useTransaction) {
					// A transaction is begun only when useTransaction is set; otherwise the
					// changes go into whatever transaction the caller holds.
					store.beginTransaction();
				}
				
				for (IStyleMapOwner owner : presentations) {
					// 値の設定
					applyValue(owner, getStyleKey(), getValue());
				}
				
				// コミット前の追加処理
				beforeApply(view, presentations);
				
				// コミット
				if (useTransaction) {
					store.commitTransaction();
				}
				// Runs only after a successful commit, never after an abort; view is null when
				// owners were given explicitly.
				afterApply(view, presentations);
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				if (useTransaction) {
					store.abortTransaction();
				}
			} catch (Exception e) {
				if (useTransaction) {
					store.abortTransaction();
				}
				// Rethrown after the abort so the outer catch reports it once.
				throw e;
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}
	
	/**
	 * 設定後の値を取得します．
	 * @return 設定後の値
	 */
	protected String getValue(){
		return value;
	}
	
	/**
	 * 変更対象のリストを抽出して返します．
	 * @param owners 変更対象のリスト
	 * @return 変更対象リスト
	 */
	private List collectTargets(IStyleMapOwner[] owners){
		// Keeps the input order and drops owners that do not support the key or that already match
		// the value.
		List list = new ArrayList();
		
		String styleKey = getStyleKey();
		for(int i = 0; i < owners.length; i++){
			IStyleMapOwner owner = owners[i];
			if(isApplicable(owner, styleKey) && !matchesValue(owner, styleKey, value)){
				list.add(owner);
			}
		}
		
		return list;
	}
	
	/**
	 * 変更対象かどうかを返します．
	 * @param owner プレゼンテーション
	 * @param styleKey スタイルキー
	 * @return 変更する場合 true / 変更しない場合 false
	 */
	public boolean isApplicable(IStyleMapOwner owner, String styleKey){
		return owner.isSupportedStyleKey(styleKey);
	}
	
	/**
	 * 要素の値が指定された値と同じかどうかを判定します．
	 * @param e 要素
	 * @param styleKey スタイルキー
	 * @param value 値
	 * @return 値が同じ場合 true / 同じでない場合 false
	 */
	abstract protected boolean matchesValue(IStyleMapOwner e, String styleKey, String value);
	
	/**
	 * スタイルを設定します．<br>
	 * @param owner プレゼンテーション
	 * @param styleKey スタイルキー
	 * @param value 値
	 */
	protected void applyValue(IStyleMapOwner owner, String styleKey, String value){
		StyleSupport.setValueWithSetChanged(owner, styleKey, value);
	}
	
	/**
	 * StyleKeyを指定します．各サブクラスでオーバーライドします．
	 * @return styleKey 
	 */
	abstract protected String getStyleKey();
	
	/**
	 * applyValue()の後，コミットの前に呼ばれます．<br>
	 * 各サブクラスの必要に応じてオーバーライドします．
	 * @param view ダイアグラムビューのインスタンス
	 * @param presentations 変更を適用する対象リスト
	 */
	protected void beforeApply(DiagramView view, List presentations){
	}
	
	/**
	 * コミットの後に呼ばれます．<br>
	 * 各サブクラスの必要に応じてオーバーライドします．
	 * @param view ダイアグラムビューのインスタンス
	 * @param presentations 変更を適用する対象リスト
	 * 
	 */
	protected void afterApply(DiagramView view, List presentations){
	}
	
	/**
	 * 個別に値を変更する場合に設定します．
	 * @param owners スタイルを変更する対象配列
	 */
	public void setOwners(IStyleMapOwner[] owners){
		// Once set, the diagram selection is no longer consulted; null brings back the selection
		// lookup.
		this.owners = owners;
	}
}
