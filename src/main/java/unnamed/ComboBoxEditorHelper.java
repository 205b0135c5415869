/*
 * Static helpers that give an editable JComboBox a text-based editor and refresh that editor's
 * state when editing starts again. Both do nothing for a non-editable combo, and
 * SafeComboCellEditor calls installEditor before refreshEditor.
 */
package unnamed;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;

/**
 * コンボボックスエディターのインストールや再編集時の状態更新をするヘルパークラスです。
 * 
 */
final class ComboBoxEditorHelper {

	static void installEditor(JComboBox combo) {
	    if(!combo.isEditable()) {
	        return;
	    }
        ComboBoxEditor editor =  combo.getEditor();
        // An editor already backed by a SafeTextField is kept, so repeated calls do not replace
        // it.
        if(editor != null && editor.getEditorComponent() instanceof SafeTextField) {
            return;
        }
	    // A ModelComboBoxEditor is replaced by a fresh ModelComboBoxEditor; any other editor
	    // becomes a ComboBoxTextEditor.
	    if(editor instanceof ModelComboBoxEditor) {
	        ComboBoxEditor newEditor = 
	            new ModelComboBoxEditor();
	        combo.setEditor(newEditor);
	    }
	    else {
	        ComboBoxEditor newEditor = 
	            new ComboBoxTextEditor();
	        combo.setEditor(newEditor);
	    }
	}

	static void refreshEditor(JComboBox combo) {
        if(!combo.isEditable()) {
            return;
        }
        ComboBoxEditor editor =  combo.getEditor();
        if(editor instanceof ComboBoxTextEditor) {
            ((ComboBoxTextEditor)editor).refreshEditorState();
        }
        else if(editor != null && editor.getEditorComponent() instanceof SafeTextField) {
            ((SafeTextField)editor.getEditorComponent()).refreshState();
        }
	}
}
