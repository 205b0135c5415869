/*
 * Adds one menu item that shows and hides the extra view to the menu bar's view menu, which is
 * found by component name rather than by label. Installing again has no effect, because the
 * existing item is recognised by its own component name.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 追加のビュー (extra view) を表示・非表示にするメニュー項目を、メニューバーの表示メニューに加えます。
 */
public class ExtraTabMenuInstaller {

    /** 表示メニューの名前。 */
    static final String VIEW_MENU = "managementview.menu.view";

    /** 追加のビューを表示・非表示にする項目の名前。 */
    static final String ITEM_NAME = "managementview.menu.view.show_hide_extra_view";

    /** 項目が実行するコマンド。 */
    static final String COMMAND = "ShowHideExtraView";

    private final ExtraTabViewManager manager;

    /**
     * @param manager 項目の名前 (title) を持つ管理
     */
    public ExtraTabMenuInstaller(ExtraTabViewManager manager) {
        this.manager = manager;
    }

    /**
     * @param menubar 項目を加えるメニューバー
     */
    public void install(JMenuBar menubar) {
        // The label is the manager's title field, which ExtraTabViewManager.initialize() fills in
        // when it is still null.
        install(menubar, manager.title);
    }

    /**
     * 表示メニューに項目を加えます。表示メニューがないとき、または同じ名前の項目が既にあるときは
     * 何もしません。
     *
     * @param menubar メニューバー
     * @param label 項目の文言
     */
    public static void install(JMenuBar menubar, String label) {
        JMenu viewMenu = null;
        // The loop does not stop at a match, so if several menus carry the view-menu name, the
        // last one is used.
        for (int i = 0; i < menubar.getMenuCount(); i++) {
            JMenu menu = menubar.getMenu(i);
            if (menu != null && VIEW_MENU.equals(menu.getName())) {
                viewMenu = menu;
            }
        }
        if (viewMenu == null) {
            return;
        }
        for (Component item : viewMenu.getMenuComponents()) {
            if (ITEM_NAME.equals(item.getName())) {
                return;
            }
        }
        // The action is bound before setText, so the label given here overrides any name the
        // action supplies.
        JMenuItem item = new JMenuItem(action());
        item.setName(ITEM_NAME);
        item.setText(label);
        viewMenu.add(item);
    }

    /**
     * メインウィンドウがあればそのアクションを使い、メニューの有効・無効がそろうようにします。
     */
    private static Action action() {
        ManagementView mainView = AppContext.applicationContext != null
                ? AppContext.applicationContext.getMainFrame() : null;
        // Without an application context or main frame, a standalone adapter with the same command
        // is used instead.
        return mainView != null ? mainView.getAction(COMMAND) : new ActionAdapter(COMMAND);
    }
}
