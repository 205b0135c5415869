/*
 * Gives access to the plugin UI's message bundle for the default locale; if the bundle is absent,
 * getBundle throws MissingResourceException.
 */
package com.fenralia.astah.extension.plugin;

import java.util.ResourceBundle;

/**
 * プラグインの画面 (プラグインメニューなど) の文言を持つリソースバンドル。
 */
public class PluginLocalization {

    private static final String BUNDLE_NAME = "com.fenralia.astah.extension.plugin.plugin";

    private PluginLocalization() {
    }

    /**
     * @return 既定のロケールのリソースバンドル
     */
    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle(BUNDLE_NAME);
    }
}
