package unnamed;

import javax.swing.MenuElement;

/**
 * ポップアップメニューの項目 (メニュー項目か下位メニュー) を持つもの。
 */
public class MenuItemHolder {

    private final MenuElement element;

    /**
     * @param element 項目
     */
    public MenuItemHolder(MenuElement element) {
        this.element = element;
    }

    /**
     * @return 項目
     */
    public MenuElement getMenuElement() {
        return element;
    }
}
