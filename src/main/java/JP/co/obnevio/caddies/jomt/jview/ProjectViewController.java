/*
 * Builds popup menus for the diagram list tab from ProjectDiagramView's resources and caches each
 * one in a map keyed by resource path, so repeated requests for one key return the same
 * PopupMenuView.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.BarFactory;

import java.util.HashMap;
import java.util.Map;

import unnamed.PopupMenuView;

/**
 * 図の一覧のタブ (ProjectDiagramView) のポップアップメニューを、プロジェクトビューのリソースから
 * 作ります。作ったメニューはキーごとに使い回します。
 */
public class ProjectViewController {

    private final ProjectDiagramView view;

    private final Map menus = new HashMap();

    /**
     * @param view 図の一覧のタブ
     */
    public ProjectViewController(ProjectDiagramView view) {
        this.view = view;
    }

    /**
     * @param path ポップアップメニューのリソースのキー
     * @return そのポップアップメニュー
     */
    public PopupMenuView getChildView(String path) {
        PopupMenuView menu = (PopupMenuView) menus.get(path);
        // The first request for a key builds and stores the menu; later requests reuse it.
        if (menu == null) {
            menu = new PopupMenuView(new BarFactory(ProjectDiagramView.getResources()).createPopupMenu(path));
            menus.put(path, menu);
        }
        return menu;
    }
}
