package unnamed;

/**
 * エディタタブのファサード。
 */
public interface TabbedFacade extends ComponentFacade {

    /**
     * @return 選択されているタブの番号、なければ -1
     */
    int getSelectedIndex();

    /**
     * @return タブの数
     */
    int getTabCount();
}
