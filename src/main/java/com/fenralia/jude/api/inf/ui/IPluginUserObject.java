package com.fenralia.jude.api.inf.ui;

/**
 * プラグインが選択や表示のために渡す独自のオブジェクト。
 */
public interface IPluginUserObject {
}
