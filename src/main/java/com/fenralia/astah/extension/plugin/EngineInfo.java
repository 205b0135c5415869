package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;

/**
 * 動いているプログラム (プラグインを動かすエンジン) の版とエディション。
 */
class EngineInfo {

    /**
     * @param owner この情報でプラグインを判定するもの
     */
    EngineInfo(StartablePluginVersion owner) {
    }

    /**
     * @return 製品の版 (例 "1.0")
     */
    String getVersion() {
        return VersionInfo.getVersion();
    }

    /**
     * @return エディション名 (例 "professional")
     */
    String getEdition() {
        return VersionInfo.getEdition();
    }
}
