package unnamed;

/**
 * メニューバーのファサード。
 */
public interface MenuBarFacade extends ComponentFacade {

    /**
     * 名前で指定したメニュー項目の有効状態を設定します。
     *
     * @param name 項目名
     * @param enabled 有効なら true
     */
    void setItemEnabled(String name, boolean enabled);
}
