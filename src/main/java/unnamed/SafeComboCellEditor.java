/*
 * Table cell editor for editable combo boxes. wrap swaps a plain DefaultCellEditor whose component
 * is an editable JComboBox for one of these and carries over its listeners. Each time editing
 * starts, the combo's editor is installed and refreshed through ComboBoxEditorHelper.
 */
package unnamed;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;

/**
 * このクラスは編集可能なコンボボックスのJTableCellEditorを
 * 安全にselectAllするためのクラスです。
 * 
 */
public class SafeComboCellEditor extends DefaultCellEditor {
	public SafeComboCellEditor(JComboBox comboBox) {
		super(comboBox);
	}
	public static DefaultCellEditor wrap(DefaultCellEditor editor) {
		if (editor instanceof SafeComboCellEditor) {
			return editor;
		}
		// Editors whose class overrides getTableCellEditorComponent are returned unchanged, so
		// their own behaviour is kept.
		if(hasCustomEditorComponent(editor)) {
			return editor;
		}
        Component component = editor.getComponent();
		if (component instanceof JComboBox && ((JComboBox)component).isEditable()) {
			SafeComboCellEditor res = new SafeComboCellEditor((JComboBox)component);
			// The new editor reuses the same JComboBox, and copying the listeners keeps editing
			// notifications reaching the same receivers.
			CellEditorListener[] listeners = editor.getCellEditorListeners();
			for(CellEditorListener lis:listeners) {
				res.addCellEditorListener(lis);
			}
			return res;
		}
		return editor;
	}
	@Override
	public Component getTableCellEditorComponent(
	    JTable table, Object value, boolean isSelected, int row, int column) {
	    Component result = 
	        super.getTableCellEditorComponent(
	        		table, value, isSelected, row, column);
	    // installEditor runs first, so refreshEditor acts on whichever editor it leaves in place.
	    if(editorComponent instanceof JComboBox) {
	        ComboBoxEditorHelper.installEditor((JComboBox)editorComponent);
	    	ComboBoxEditorHelper.refreshEditor((JComboBox)editorComponent);
	    }
	    return result;
	}
	/**
	 * Looks up the public getTableCellEditorComponent for the editor's class; only a declaration
	 * in DefaultCellEditor or in this class counts as not custom. A SecurityException counts as
	 * custom, so the editor is kept, while NoSuchMethodException falls through to false.
	 */
	private static boolean hasCustomEditorComponent(DefaultCellEditor editor) {
	    try {
	        Method method = editor.getClass().getMethod("getTableCellEditorComponent", 
	                JTable.class, Object.class, boolean.class, int.class, int.class);
	        Class methodClass = method.getDeclaringClass();
	        if(methodClass == DefaultCellEditor.class || methodClass == SafeComboCellEditor.class) {
	            return false;
	        }
	        return true;
	    }
	    catch(NoSuchMethodException e) {
	    }
	    catch(SecurityException e) {
	        return true;
	    }
        return false;
	}
}
