package com.fenralia.jude.api.inf.ui;

import java.util.List;

/**
 * プラグインがプロパティビューに加えるタブ。実装は java.awt.Component でもあること。
 */
public interface IPluginModelTab {

    /** @return タブが表示するモデルの種類 */
    List getModelParameters();

    /** @return タブの名前 */
    String getTabName();

    /** タブの部品を作る。 */
    void initPanel();

    /** 表示を今のモデルに合わせる。 */
    void update();

    /**
     * @param model 表示するモデル (プラグインのオブジェクト、または要素のアダプタ)
     */
    void setModel(Object model);
}
