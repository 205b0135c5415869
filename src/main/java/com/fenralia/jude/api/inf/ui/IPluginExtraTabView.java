package com.fenralia.jude.api.inf.ui;

import java.awt.Component;

/**
 * プラグインが拡張ビュー (画面下の情報ペイン) に加えるタブ。
 */
public interface IPluginExtraTabView {

    /** @return タブに表示する部品 */
    Component getComponent();

    /** @return タブの名前 */
    String getTitle();

    /** @return タブの説明 */
    String getDescription();

    /** タブが選ばれたときに呼ばれる。 */
    void activated();

    /** タブの選択が外れたときに呼ばれる。 */
    void deactivated();
}
