/*
 * Single-selection plugin table that reports the symbolic name of the selected row.
 */
package com.fenralia.astah.extension.plugin.ui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * プラグイン一覧の表。一度に一つのプラグインを選びます。
 */
class PluginTable extends JTable {

    /**
     * @param dialog 表を持つ一覧画面
     * @param model 表のモデル
     */
    PluginTable(PluginListDialog dialog, TableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * @return 選ばれた行のプラグインのシンボリック名、選ばれていなければ null
     */
    String getSelectedSymbolicName() {
        int row = getSelectedRow();
        if (row < 0) {
            return null;
        }
        // The view row is converted to its model row before the symbolic name column is read, so
        // sorting or filtering the view does not change which plugin is read.
        Object value = getModel().getValueAt(convertRowIndexToModel(row), PluginTableModel.SYMBOLIC_NAME_COLUMN);
        return value != null ? value.toString() : null;
    }
}
