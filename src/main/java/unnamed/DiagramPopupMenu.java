package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * プロジェクトビューの図の一覧のポップアップメニュー。
 */
public class DiagramPopupMenu {

    private final JPopupMenu menu;

    /**
     * @param menu 出すメニュー
     */
    public DiagramPopupMenu(JPopupMenu menu) {
        this.menu = menu;
    }

    /**
     * 項目があれば、部品の上の位置にメニューを出します。
     *
     * @param invoker メニューを出す部品
     * @param x 部品の中の x 座標
     * @param y 部品の中の y 座標
     */
    public void showAt(Component invoker, int x, int y) {
        if (menu.getComponentCount() > 0 && invoker.isShowing()) {
            menu.show(invoker, x, y);
        }
    }
}
