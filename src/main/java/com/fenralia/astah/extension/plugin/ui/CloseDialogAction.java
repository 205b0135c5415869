/*
 * Action for the dialog's close button; it only disposes the dialog, so saving happens in the
 * windowClosed handler that the disposal triggers.
 */
package com.fenralia.astah.extension.plugin.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 一覧画面を閉じます (閉じると DialogCloseListener が設定を保存します)。
 */
class CloseDialogAction implements ActionListener {

    private final PluginListDialog dialog;

    /**
     * @param dialog 一覧画面
     */
    CloseDialogAction(PluginListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
