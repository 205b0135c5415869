package com.fenralia.astah.extension.plugin;

import javax.swing.table.DefaultTableModel;

/**
 * プラグイン一覧の表のモデル。一覧は見るだけなので、セルは編集できません。
 */
class PluginListTableModel extends DefaultTableModel {

    /**
     * @param dialog 表を持つ一覧画面
     * @param columnNames 列の見出し
     * @param rowCount 最初の行数
     */
    PluginListTableModel(PluginListDialog dialog, Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
