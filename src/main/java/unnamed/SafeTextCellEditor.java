/*
 * Table cell editor built on its own SafeTextField. wrap replaces a DefaultCellEditor that edits
 * through an editable plain JTextField with a new one of these and copies its listeners.
 * getTableCellEditorComponent refreshes the field's state each time editing starts.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.AliasTreeTable;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateTextField;
import JP.co.obnevio.caddies.jomt.jview.TextFieldMouseListener;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.text.JTextComponent;

/**
 * SafeTextFieldを使用するテキスト編集用のテーブルセルエディターです。
 *
 */
public class SafeTextCellEditor extends DefaultCellEditor {

	public SafeTextCellEditor() {
		super(new SafeTextField());
	    // getComponent returns the SafeTextField passed to super, so the mouse listener goes on
	    // that field.
	    TextFieldMouseListener.install(getComponent());
	}
	/**
	 * 渡されたDefaultCellEditorが編集可能な通常のテキストフィールドを使う場合は、
	 * リスナーを引き継いだSafeTextCellEditorを返し、それ以外はそのまま返します。
	 */
	public static DefaultCellEditor wrap(DefaultCellEditor editor) {
		if (editor instanceof SafeTextCellEditor) {
			return editor;
		}
        // Editors declared as nested classes of AliasTreeTable are returned unchanged.
        if(editor.getClass().getEnclosingClass() == AliasTreeTable.class) {
            return editor;
        }
        Component component = editor.getComponent();
		// Fields that are already SafeTextField, ModelUpdateTextField or ModelUpdateLabel are not
		// wrapped. A component that is not a JTextField falls through unchanged, which lets
		// TableEditorHelper try the combo wrapper next.
		if (component instanceof JTextField 
		        && !(component instanceof SafeTextField)
		        && !(component instanceof ModelUpdateTextField)
		        && !(component instanceof ModelUpdateLabel)
		        ) {
		    // A read-only text field keeps its original editor, so the read-only column keeps its
		    // own field.
		    if(component instanceof JTextComponent) {
                if(!((JTextComponent)component).isEditable()) {
                    return editor;
                }
            }
			// The replacement uses a new SafeTextField. Only the listeners are carried over, not
			// the old field's settings.
			SafeTextCellEditor res = new SafeTextCellEditor();
			CellEditorListener[] listeners = editor.getCellEditorListeners();
			for(CellEditorListener lis:listeners) {
				res.addCellEditorListener(lis);
			}
			return res;
		}
		return editor;
	}
	/**
	 * テーブルセル編集用コンポーネントを返します。
	 * SafeTextFieldの場合はその状態を更新します。
	 */
	@Override
	public Component getTableCellEditorComponent(
	    JTable table, Object value, boolean isSelected, int row, int column) {
	    Component result = 
	        super.getTableCellEditorComponent(
	        		table, value, isSelected, row, column);
        if(result instanceof SafeTextField) {
            ((SafeTextField)result).refreshState();
        }
	    return result;
	}
}
