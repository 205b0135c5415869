/*
 * Walks every column of a table and installs TextFieldMouseListener on the component of each
 * DefaultCellEditor that edits through an editable JTextComponent. Read-only text components and
 * other editors are skipped.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.TextFieldMouseListener;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * テーブル用のテキストエディターのヘルパークラスです。
 * テキストエディター初期化を集約しています。
 * 
 */
final class TableTextEditorHelper {

    static void initTextEditors(JTable table) {
        for(int i = 0; i < table.getColumnCount(); i ++) {
            // The editor is read via row 0, as in TableEditorHelper, so it sees any wrapper
            // already set on the column.
            TableCellEditor editor = table.getCellEditor(0, i);
            if(editor instanceof DefaultCellEditor) {
                Component comp = ((DefaultCellEditor)editor).getComponent();
                if(comp instanceof JTextComponent) {
                    if(!((JTextComponent)comp).isEditable()) {
                        continue;
                    }
                    TextFieldMouseListener.install(comp);
                }
            }
        }
    }
}
