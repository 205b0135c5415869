/*
 * Read-only model whose column constants match the row layout PluginListDialog builds: symbolic
 * name at 3, icons at 5 and 6.
 */
package com.fenralia.astah.extension.plugin.ui;

import javax.swing.Icon;
import javax.swing.table.DefaultTableModel;

/**
 * プラグイン一覧の表のモデル。セルは編集できません。状態と有効の列はアイコンを表示します。
 */
class PluginTableModel extends DefaultTableModel {

    /** シンボリック名の列。 */
    static final int SYMBOLIC_NAME_COLUMN = 3;

    /** 状態の列 (アイコン)。 */
    static final int STATE_COLUMN = 5;

    /** 有効かどうかの列 (アイコン)。 */
    static final int ENABLED_COLUMN = 6;

    /**
     * @param dialog 表を持つ一覧画面
     * @param columnNames 列の見出し
     * @param rowCount 最初の行数
     */
    PluginTableModel(PluginListDialog dialog, Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only user edits are blocked; setValueAt still works.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // The Icon class lets JTable draw the state and enabled icons rather than their text.
        return column == STATE_COLUMN || column == ENABLED_COLUMN ? Icon.class : String.class;
    }
}
