/*
 * Window listener that ties each way of closing the dialog to saving the plugin settings.
 */
package com.fenralia.astah.extension.plugin.ui;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 一覧画面を閉じるときに、使う・止めるの設定を利用者設定に書いて保存します。
 */
class DialogCloseListener extends WindowAdapter {

    private final PluginListDialog dialog;

    /**
     * @param dialog 一覧画面
     */
    DialogCloseListener(PluginListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Disposing here turns the title-bar close into windowClosed, the same event that the
        // close button's dispose produces.
        dialog.dispose();
    }

    @Override
    public void windowClosed(WindowEvent e) {
        PreferenceStore preferences = AppContext.preferences;
        // Without user settings nothing is written, and the changes made in the dialog are
        // dropped.
        if (preferences != null) {
            dialog.configuration.store(preferences);
            preferences.save();
        }
    }
}
