/*
 * Refreshes the enable and disable actions whenever the table selection settles.
 */
package com.fenralia.astah.extension.plugin.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 一覧の選択が変わったら、使う・止めるのボタンの有効状態を選んだプラグインに合わせます。
 */
class PluginSelectionListener implements ListSelectionListener {

    private final PluginListDialog dialog;

    /**
     * @param dialog 一覧画面
     */
    PluginSelectionListener(PluginListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still changing are skipped, so the actions update
        // once per finished change.
        if (!e.getValueIsAdjusting()) {
            PluginEnableAction.updateActions(dialog);
        }
    }
}
