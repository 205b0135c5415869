/*
 * Stores three column widths (id, name and text) as style values on the table shown in the current
 * table editor, in one transaction. It replaces execute of its style base class entirely, so the
 * owner selection, filtering and hooks there are not run, and the abstract methods get fixed
 * results. The widths come from setWidths; without that call all three are 0.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;

/**
 * テーブルヘッダ情報の変更
 * 
 */
public class SetTableHeaderCommand extends SetStyleValueCommand {
    
    protected int idWidth;
    protected int nameWidth;
    protected int textWidth;
    
    /**
     * 本Commandを実行します
     */
    public void execute() {
        // In the "J" edition the command ends at once, with no message.
        if (SystemSettings.getEdition().equals("J")) {
            return;
        }
        
        // Only a table editor is handled as the current editor; getTable checks this again and can
        // still return null.
        EditableElement pv = AppContext.applicationContext.getCurrentEditor();
        if (!(pv instanceof TableEditor)) {
            return;
        }
        
        UModelElementTable table = this.getTable();
        if (table == null) {
            return;
        }
        
        EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            entityStore.beginTransaction();
            // Widths are written as decimal strings; for example, 120 becomes "120".
            StyleSupport.setValueWithSetChanged(table, "table.id.width",
                    String.valueOf(this.idWidth));
            StyleSupport.setValueWithSetChanged(table, "table.name.width",
                    String.valueOf(this.nameWidth));
            StyleSupport.setValueWithSetChanged(table, "table.text.width",
                    String.valueOf(this.textWidth));
            
            entityStore.commitTransaction();
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            entityStore.abortTransaction();
        } catch (Exception e) {
            // Unlike the base class, other failures are reported here directly, after the abort.
            entityStore.abortTransaction();
            ErrorReporter.showException(e);
        } 
    }
    
    /**
     * 各カラムの幅を設定します
     * @param _widths カラムの幅
     */
    public void setWidths(int []_widths) {
        // Expects at least three entries, in id, name, text order. A shorter array throws
        // ArrayIndexOutOfBoundsException, and the fields set before that point keep their new
        // values.
        this.idWidth = _widths[0];
        this.nameWidth = _widths[1];
        this.textWidth = _widths[2];
    }
    
    /**
     * テーブルの取得
     * @return テーブル
     */
    private UModelElementTable getTable() {
        EditableElement pv = AppContext.applicationContext.getCurrentEditor();
        UModelElementTable result = null;
        if (pv != null) {
            if (pv instanceof TableEditor) {
                result = ((TableEditor) pv)
                    .getTable();
            }
        }

        return result;
    }
    
    /**
     * デフォルト値を取得します
     * @return デフォルト値文字列
     */
    protected String defaultValue() {
        // Fixed results that satisfy the abstract base; the execute above does not consult them.
        return null;
    }
    
    /**
     * 値が有効かどうかを判定します
     * @param _value 値
     * @return 値が有効な場合true
     */
    public boolean isValidValue(String _value) {
        return false;
    }
    
    /**
     * スタイルキーを取得します
     * @return スタイルキー
     */
    protected String getStyleKey() {
        return null;
    }
    
    /**
     * スタイルが適用済みかを判定します
     * @param _owner オーナー
     * @param _key キー
     * @param _value 値
     * @return 適用済みの場合、true
     */
    protected boolean isAlreadySet(IStyleMapOwner _owner, String _key, String _value) {
        return false;
    }
}
