package com.fenralia.astah.extension.plugin.ui;

/**
 * プラグインの画面部品 (メニュー、タブ) を管理します。メインウィンドウができあがると、
 * メインウィンドウの peer がこのオブジェクトのモニタで待っているスレッドを起こします。
 */
public class PluginUIManager {

    private static PluginUIManager instance;

    private PluginUIManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static synchronized PluginUIManager getInstance() {
        if (instance == null) {
            instance = new PluginUIManager();
        }
        return instance;
    }
}
