package com.fenralia.jude.api.inf.ui;

/**
 * プラグインのメニュー項目から実行されるアクション。プラグインの plugin.xml の
 * action 要素の class 属性で指定する。
 */
public interface IPluginActionDelegate {

    /**
     * アクションを実行する。
     *
     * @param window メインウィンドウ
     * @return 実行の結果
     * @throws UnExpectedException 予期しないエラーのとき
     */
    Object run(IWindow window) throws UnExpectedException;

    /**
     * アクションの実行中の予期しないエラー。
     */
    class UnExpectedException extends Exception {
    }
}
