/*
 * Gives a plugin action a parent component for its windows: the main window's frame when both the
 * application context and the main frame exist, and null otherwise.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import com.fenralia.jude.api.inf.ui.IWindow;

import java.awt.Component;

/**
 * プラグインのアクションを一回実行するときに渡すウィンドウ。メインウィンドウを親として返す。
 */
class PluginActionContext implements IWindow {

    private final PluginAction action;

    /**
     * @param action 実行しているアクション
     */
    PluginActionContext(PluginAction action) {
        this.action = action;
    }

    /**
     * @return メインウィンドウのフレーム。GUI を起動していなければ null
     */
    @Override
    public Component getParent() {
        // A null at either step gives a null parent rather than an exception.
        if (AppContext.applicationContext == null) {
            return null;
        }
        ManagementView mainView = AppContext.applicationContext.getMainFrame();
        return mainView != null ? mainView.getFrame() : null;
    }
}
