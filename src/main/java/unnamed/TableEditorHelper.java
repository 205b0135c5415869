/*
 * Prepares a JTable's editors. installEditors first swaps each column's DefaultCellEditor for the
 * SafeText or SafeCombo variant where one applies, then attaches the text-field mouse listener
 * through TableTextEditorHelper.
 */
package unnamed;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * テーブル用の編集エディターのヘルパークラスです。
 * テーブルのセルエディターの初期化を一元管理します。
 * 
 */
public final class TableEditorHelper {
    /**
     * テキストエディター、コンボボックスエディターの
     * TableCellEditorを置き換え、テキストエディターを初期化します。
     */
    public static void installEditors(JTable table) {
        wrapColumnEditors(table);
        TableTextEditorHelper.initTextEditors(table);
    }

    private static void wrapColumnEditors(JTable table) {
        for(int i = 0; i < table.getColumnCount(); i ++) {
            // The editor is looked up with row 0. The text wrapper is tried first, and the combo
            // wrapper only when the text wrapper returned the same instance.
            TableCellEditor editor = table.getCellEditor(0, i);
            if(editor instanceof DefaultCellEditor) {
                DefaultCellEditor default1 =(DefaultCellEditor)editor;
                DefaultCellEditor wrapped = SafeTextCellEditor.wrap(default1);
                if(wrapped == default1) {
                    wrapped = SafeComboCellEditor.wrap(default1);
                }
                if(wrapped != default1) {
                    // The wrapper is set on the column, so later getCellEditor calls, including
                    // those in TableTextEditorHelper, return it.
                    table.getColumnModel().getColumn(i).setCellEditor(wrapped);
                }
            }
        }
    }
}
