package com.fenralia.jude.api.inf.view;

/**
 * プラグインから画面 (ビュー) にアクセスするためのマネージャー。
 */
public interface IViewManager {
}
