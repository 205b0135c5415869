package com.fenralia.jude.api.inf.ui;

import java.awt.Component;

/**
 * プラグインのアクションに渡すウィンドウ。ダイアログの親などに使う。
 */
public interface IWindow {

    /**
     * @return メインウィンドウ。画面がなければ null
     */
    Component getParent();
}
