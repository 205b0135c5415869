package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * プロジェクトビュー (構造ツリーと図の一覧) のポップアップメニュー。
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
     * @return メニューの項目 (下位メニューを含みます)
     */
    public MenuItemHolder[] getItems() {
        MenuElement[] elements = menu.getSubElements();
        MenuItemHolder[] items = new MenuItemHolder[elements.length];
        for (int i = 0; i < elements.length; i++) {
            items[i] = new MenuItemHolder(elements[i]);
        }
        return items;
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
