/*
 * Base for the enable and disable actions: it records the selected plugin's new state in the
 * configuration, updates that row's enabled icon, then re-evaluates both actions.
 */
package com.fenralia.astah.extension.plugin.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * 一覧で選んだプラグインを使う・止めるアクションの共通部分。設定は次の起動から効きます。
 */
abstract class PluginEnableAction extends AbstractAction {

    /** アクションを持つ一覧画面。 */
    final PluginListDialog dialog;

    private final boolean enable;

    /**
     * @param dialog 一覧画面
     * @param name アクションの名前 (ボタンの名前になる)
     * @param enable 使うなら true、止めるなら false
     */
    PluginEnableAction(PluginListDialog dialog, String name, boolean enable) {
        super(name);
        this.dialog = dialog;
        this.enable = enable;
        // Starts unusable; updateActions turns it on once a row is selected.
        setEnabled(false);
    }

    /**
     * 選んだプラグインの設定を変え、有効の列のアイコンを合わせます。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String symbolicName = ((PluginTable) dialog.table).getSelectedSymbolicName();
        if (symbolicName == null) {
            return;
        }
        dialog.configuration.setEnable(symbolicName, enable);
        JTable table = dialog.table;
        ImageIcon icon = enable ? dialog.addIcon : dialog.deleteIcon;
        // The selected view row is converted to its model row, so the icon lands on the right
        // plugin even if the view order differs.
        table.getModel().setValueAt(icon, table.convertRowIndexToModel(table.getSelectedRow()),
                PluginTableModel.ENABLED_COLUMN);
        updateActions(dialog);
    }

    /**
     * 選んだプラグインが止められていれば「使う」だけを、使われていれば「止める」だけを有効にします。
     *
     * @param dialog 一覧画面
     */
    static void updateActions(PluginListDialog dialog) {
        String symbolicName = ((PluginTable) dialog.table).getSelectedSymbolicName();
        boolean selected = symbolicName != null;
        boolean enabled = selected && dialog.configuration.isEnable(symbolicName);
        // For example, no selection leaves both off; a selected disabled plugin turns on only
        // enable; a selected enabled one turns on only disable.
        dialog.enableAction.setEnabled(selected && !enabled);
        dialog.disableAction.setEnabled(enabled);
    }
}
