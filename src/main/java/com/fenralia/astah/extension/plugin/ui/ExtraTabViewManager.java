/*
 * Builds the extra tab views that plugins contribute under the "extraTab" extension point and adds
 * a show/hide menu for them. initialize resolves the menu label and loads the views through
 * PluginViewBuilder; until it has run, getViews, hasView and applyMenuBar with a menubar throw
 * IllegalStateException.
 */
package com.fenralia.astah.extension.plugin.ui;


import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import java.util.List;

import javax.swing.JMenuBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import org.osgi.framework.BundleContext;

/**
 * 追加のタブビューの初期化と利用可能なビューを管理します。
 * このコンポーネントの利用前にinitializeメソッドの呼び出し
 * が必要です。
 *
 */
public class ExtraTabViewManager {
    // the delegator
    private PluginViewBuilder viewBuilder;

    // state of initialized
    private boolean initialized;

    // menu injector
    private MenuBarInjector menuInjector = new MenuBarInjector(this);

    /**
     * メニューに表示するラベルです。
     */
    String menuLabel;

    /**
     * コンストラクタ
     * @param xpath xpathの処理対象
     * @param builder domの処理対象
     */
    public ExtraTabViewManager(XPath xpath, DocumentBuilder builder, BundleContext context) {
        // The context is handed over here because PluginViewBuilder.load rejects a null context.
        viewBuilder = new PluginViewBuilder("extraTab", xpath, builder);
        viewBuilder.setContext(context);
    }

    /**
     * 初期化を実施します。
     */
    public void initialize() {
        // A label already assigned to the package-visible field is kept; only an unset one is read
        // from the management view resources.
        if (menuLabel == null) {
            menuLabel = SystemSettings.getManagementViewResource().getString("managementview.menu.view.show_hide_extra_view.label");
        }
        viewBuilder.load();
        initialized = true;
    }

    /**
     * 拡張された表示領域を取得します。
     * @return 拡張された表示領域。拡張が一つも無い場合はempty.
     * @exception IllegalStateException initializeメソッドが実行されていない場合
     */
    public List getViews() {
        if (!initialized) {
            throw new IllegalStateException("Uninitialized ExtraTabViewManager. Please call #initialize()");
        }

        return viewBuilder.getViews();
    }

    /**
     * ViewBuilderが利用できるViewを保持している場合に true を返します。
     * 
     * @return trueはViewを保持していることを意味します。
     * @see PluginViewBuilder#getViews()
     */
    public boolean hasView() {
        // An empty list yields false, so no menu is added when no plugin supplies a view.
        return getViews() != null && getViews().size() != 0;
    }

    /**
     * ExtraView を表示・非表示にするためのメニューを、渡された JMenuBar に追加します。
     * @param menubar JMenuBar
     */
    public void applyMenuBar(JMenuBar menubar) {
        // A null menubar is rejected before the view check, even when there are no views.
        if (menubar == null) throw new IllegalArgumentException("menubar is null.");
        if (!hasView()) return;
        menuInjector.inject(menubar);
    }
}
