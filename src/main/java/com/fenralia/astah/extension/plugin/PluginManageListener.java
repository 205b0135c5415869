package com.fenralia.astah.extension.plugin;

import java.util.List;

/**
 * プラグインマネージャーの出来事を受け取るリスナー。
 */
public interface PluginManageListener {

    /**
     * プラグインのバンドルを起動し終えたときに呼ばれます。
     *
     * @param bundles 起動したバンドル (org.osgi.framework.Bundle)
     */
    void pluginsStarted(List bundles);
}
