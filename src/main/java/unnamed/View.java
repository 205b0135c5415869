package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

/**
 * 画面を構成するビュー。UI 部品は peer が作り、addComponent でビューに渡します。
 */
public interface View {

    /**
     * peer が作った部品をこのビューに加えます。
     *
     * @param component 部品
     */
    void addComponent(ViewComponent component);

    /**
     * ビューを破棄します。
     */
    void remove();

    /**
     * @return タイトル
     */
    String getViewTitle();

    /**
     * @return 説明
     */
    String getViewDescription();

    /**
     * ビューが選択されたときに呼ばれます。
     */
    void viewSelected();

    /**
     * ビューの選択が外れたときに呼ばれます。
     */
    void viewUnselected();
}
