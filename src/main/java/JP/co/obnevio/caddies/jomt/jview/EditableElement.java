package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.View;

/**
 * メインウィンドウのタブに開くエディタ。
 */
public interface EditableElement extends View {

    /**
     * @return タブのタイトル
     */
    String getTitle();

    /**
     * タブのタイトルとツールチップを設定します。
     *
     * @param title タイトル
     * @param tooltip ツールチップ
     */
    void setTitle(String title, String tooltip);

    /**
     * @return タブに置く内容 (IconHolder であるもの)
     */
    Object getContent();

    /**
     * 編集中の入力を確定して編集を終えます。
     */
    void stopEditing();

    /**
     * エディタを破棄します。
     */
    void dispose();

    /**
     * @param element モデル要素
     * @return このエディタが element を表示していれば true
     */
    boolean refersTo(UModelElement element);

    /**
     * @return このエディタが編集するモデル要素
     */
    UModelElement getTargetElement();
}
