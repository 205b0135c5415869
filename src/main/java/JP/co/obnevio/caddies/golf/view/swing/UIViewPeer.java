package JP.co.obnevio.caddies.golf.view.swing;

import unnamed.View;

/**
 * ビューの UI 部品を作る peer。
 */
public interface UIViewPeer extends ViewComponent {

    /**
     * この peer が部品を作るビューを設定します。
     *
     * @param view ビュー
     */
    void setView(View view);

    /**
     * UI 部品を構築します。
     */
    void buildView();

    /**
     * UI 部品を解放します。
     */
    void release();

    /**
     * 見た目の変更を部品に反映します。
     */
    void refreshUI();
}
