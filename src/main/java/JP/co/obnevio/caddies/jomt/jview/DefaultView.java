package JP.co.obnevio.caddies.jomt.jview;

/**
 * ViewManager のビュー全体を受け持つ peer の操作。浮いているウィンドウ (パレットやプロパティ
 * ウィンドウ) の表示と配置を扱います。
 */
public interface DefaultView {

    /**
     * 浮いているウィンドウを表示します。
     */
    void showPopups();

    /**
     * 浮いているウィンドウを隠します。
     */
    void hidePopups();

    /**
     * ウィンドウの配置をやり直します。
     */
    void refreshLayout();
}
