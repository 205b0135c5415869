/*
 * Adds the show/hide item for the extra views to a menu bar, delegating to ExtraTabMenuInstaller.
 */
package com.fenralia.astah.extension.plugin.ui;

import com.fenralia.astah.extension.plugin.ExtraTabMenuInstaller;

import javax.swing.JMenuBar;

/**
 * 追加のビューを表示・非表示にするメニュー項目を、メニューバーの表示メニューに加えます。
 */
class MenuBarInjector {

    private final ExtraTabViewManager manager;

    /**
     * @param manager 項目の文言 (menuLabel) を持つ管理
     */
    MenuBarInjector(ExtraTabViewManager manager) {
        this.manager = manager;
    }

    /**
     * @param menubar 項目を加えるメニューバー
     */
    void inject(JMenuBar menubar) {
        // The label is read at call time, so a value set by initialize is used.
        ExtraTabMenuInstaller.install(menubar, manager.menuLabel);
    }
}
