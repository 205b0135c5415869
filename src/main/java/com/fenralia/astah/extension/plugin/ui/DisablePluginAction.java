/*
 * Toolbar action that marks the selected plugin as disabled through the shared base.
 */
package com.fenralia.astah.extension.plugin.ui;

/**
 * 一覧で選んだプラグインを次の起動から止めます。
 */
class DisablePluginAction extends PluginEnableAction {

    /**
     * @param dialog 一覧画面
     */
    DisablePluginAction(PluginListDialog dialog) {
        super(dialog, "disable_plugin", false);
    }
}
