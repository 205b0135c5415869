package com.fenralia.jude.api.inf.ui;

import java.awt.Component;

/**
 * プラグインがプロジェクトビューに加えるタブ。
 */
public interface IPluginTabView {

    /** @return タブに表示する部品 */
    Component getComponent();

    /** @return タブの名前 */
    String getTitle();

    /** @return タブの説明 */
    String getDescription();

    /** @return タブで選ばれているモデル */
    Object[] getSelectedModels();

    /** タブのツリーを作り直す。 */
    void initTreeModel();

    /** 選択のリスナーを加える。 */
    void addSelectionListener(ISelectionListener listener);
}
