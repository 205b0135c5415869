package com.fenralia.astah.extension.plugin.ui;

import com.fenralia.astah.extension.plugin.PluginManageListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プラグインの画面部品 (メニュー、タブ) を管理します。メインウィンドウができあがると、
 * メインウィンドウの peer がこのオブジェクトのモニタで待っているスレッドを起こします。
 */
public class PluginUIManager implements PluginManageListener {

    private static final Logger logger = LoggerFactory.getLogger(PluginUIManager.class);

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

    /**
     * 起動したプラグインをログに残します。
     */
    @Override
    public void pluginsStarted(List bundles) {
        logger.info("{} plugin(s) started: {}", bundles.size(), bundles);
    }
}
