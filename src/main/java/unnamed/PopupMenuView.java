package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * リソースから作ったポップアップメニュー。
 */
public class PopupMenuView {

    private final JPopupMenu popupMenu;

    /**
     * @param popupMenu 表示するポップアップメニュー
     */
    public PopupMenuView(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /**
     * メニューを invoker の (x, y) に出します。
     *
     * @param invoker メニューを出す部品
     * @param x invoker の中の横の位置
     * @param y invoker の中の縦の位置
     */
    public void show(Component invoker, int x, int y) {
        popupMenu.show(invoker, x, y);
    }
}
