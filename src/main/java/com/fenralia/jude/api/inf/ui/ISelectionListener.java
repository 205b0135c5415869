package com.fenralia.jude.api.inf.ui;

/**
 * プラグインのビューで選ばれたものを受け取るリスナー。
 */
public interface ISelectionListener {

    /**
     * @param selection 選ばれたオブジェクト
     */
    void notify(IPluginUserObject selection);
}
