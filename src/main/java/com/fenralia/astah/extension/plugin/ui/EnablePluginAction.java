/*
 * Toolbar action that clears the selected plugin's disabled mark through the shared base.
 */
package com.fenralia.astah.extension.plugin.ui;

/**
 * 一覧で選んだ、止められているプラグインを次の起動から使います。
 */
class EnablePluginAction extends PluginEnableAction {

    /**
     * @param dialog 一覧画面
     */
    EnablePluginAction(PluginListDialog dialog) {
        super(dialog, "enable_plugin", true);
    }
}
