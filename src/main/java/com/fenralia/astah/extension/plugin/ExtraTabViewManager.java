/*
 * Manages the views that plugins contribute to the extra tab. The views are built through a
 * PluginViewBuilder tied to the extraTab extension point, and when any exist the
 * ExtraTabMenuInstaller adds a menu for them. initialize must run first, because getViews, hasView
 * and applyMenuBar all end in getViews, which throws until then.
 */
package com.fenralia.astah.extension.plugin;

import java.util.List;

import javax.swing.JMenuBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import org.osgi.framework.BundleContext;

public class ExtraTabViewManager {

    private ExtraTabMenuInstaller menuInstaller = new ExtraTabMenuInstaller(this);
    private PluginViewBuilder viewBuilder;
    private boolean initialized;
    String title;

    public ExtraTabViewManager(XPath xpath, DocumentBuilder documentBuilder, BundleContext bundleContext) {
        viewBuilder = new PluginViewBuilder("extraTab", xpath, documentBuilder);
        viewBuilder.setBundleContext(bundleContext);
    }

    public void initialize() {
        // The title is read from system settings only once, and a title set beforehand is kept.
        if (title == null) {
            title = JP.co.obnevio.caddies.jomt.jsystem.SystemSettings.getInstance().getString("managementview.menu.view.show_hide_extra_view.label");
        }
        // Loading needs the bundle context given to the constructor; the builder throws
        // IllegalStateException if that context was null.
        viewBuilder.load();
        initialized = true;
    }

    /**
     * 拡張タブビューを取得する。
     * 
     * @return 拡張タブビューの指定のリスト。
     * @throws IllegalStateException {@link #initialize()} を呼び出す前に本メソッドを呼び出すと、
     *         {@link IllegalStateException} が発生する。
     */
    public List getViews() {
        if (!initialized) {
            throw new IllegalStateException("Uninitialized ExtraTabViewManager. Please call #initialize()");
        }
        return viewBuilder.getViews();
    }

    /**
     * 拡張タブビューを保持しているかを返す。
     * 
     * @return 拡張タブビューを保持はtrue、保持していない場合はfalse。
     */
    public boolean hasView() {
        // A null or empty list counts as having no view.
        return getViews() == null || getViews().size() == 0 ? false : true;
    }

    /**
     * 拡張タブに対するメニューを表示するメニューバーを設定する。
     * 
     * @param menubar 拡張タブに対する操作を行うメニューを表示するメニューバー、nullは禁止。
     * @exception IllegalArgumentException パラメータとして無効なnullを受け取った場合。
     */
    public void applyMenuBar(JMenuBar menubar) {
        if (menubar == null) {
            throw new IllegalArgumentException("menubar is null.");
        }

        if (hasView()) {
            menuInstaller.install(menubar);
        }
    }
}
