/*
 * Writes three column widths into the style of the table open in the current table editor, as one
 * transaction. The widths come from setWidths, and execute bypasses the selection-based flow of
 * SetStyleValueCommand entirely, so the abstract hooks below only return fixed values. Nothing
 * happens for edition "J", when the current editor is not a table editor, or when it has no table.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;

/**
 * 
 * テーブルヘッダ幅変更コマンドクラスです．<br>
 */
public class SetTableHeaderCommand extends SetStyleValueCommand{
	protected int idWidth;
	protected int nameWidth;
	protected int textWidth;
	protected int extraWidth;
	
	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute(){
		if(SystemSettings.getEdition().equals("J")){
			// "J" の場合は何もしない
			return;
		}else{
			if(AppContext.applicationContext.getCurrentEditor() instanceof TableEditor){
				UModelElementTable table = getTable();
				if(table == null){
					return;
				}
				
				EntityStore store = AppContext.projectManager.getCurrentProject().doc;
				try {
					store.beginTransaction();
					// Each width is stored as its decimal string, e.g. an idWidth of 120 is
					// written as "120" under "table.id.width".
					StyleSupport.setValueWithSetChanged(table, "table.id.width", String.valueOf(this.idWidth));
					StyleSupport.setValueWithSetChanged(table, "table.name.width", String.valueOf(this.nameWidth));
					StyleSupport.setValueWithSetChanged(table, "table.text.width", String.valueOf(this.textWidth));
					store.commitTransaction();
				} catch (BadTransactionException btex){
					ErrorReporter.showException(btex);
					store.abortTransaction();
				} catch (Exception e) {
					// Any other failure is rolled back and reported here, so it is not passed on
					// to the caller.
					store.abortTransaction();
					ErrorReporter.showException(e);
				}
			}
		}
	}
	
	/**
	 * Expects at least four entries, read as the id, name, text and extra widths in that order; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void setWidths(int[] widths){
		this.idWidth = widths[0];
		this.nameWidth = widths[1];
		this.textWidth = widths[2];
		this.extraWidth = widths[3];
	}
	
	private UModelElementTable getTable(){
		EditableElement ee = AppContext.applicationContext.getCurrentEditor();
		if(ee == null){
			return null;
		}
		if(ee instanceof TableEditor){
			return (UModelElementTable)((TableEditor)ee).getEditingTarget();
		}else{
			return null;
		}
	}
	
	/**
	 * デフォルト値を返します．
	 */
	@Override
	protected String getDefaultValue(){
		return null;
	}
	
	/**
	 * 値が有効かどうかを返します．
	 * @param value 値
	 * @return 値が有効な場合 true / 無効な場合 false
	 */
	@Override
	public boolean isValidValue(String value){
		// Because this always returns false, setArgument stores getDefaultValue, so value ends up
		// null whatever the argument is.
		return false;
	}
	
	/**
	 * 要素の値が指定された値と同じかどうかを判定します．
	 * @param e 要素
	 * @param styleKey スタイルキー
	 * @param value 値
	 * @return 値が同じ場合 true / 同じでない場合 false
	 */
	@Override
	protected boolean matchesValue(IStyleMapOwner e, String styleKey, String value){
		return false;
	}

	/**
	 * StyleKeyを指定します．各サブクラスでオーバーライドします．
	 * @return styleKey 
	 */
	@Override
	protected String getStyleKey(){
		return null;
	}
	

}
