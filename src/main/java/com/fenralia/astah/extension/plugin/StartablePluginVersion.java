/*
 * Decides whether a bundle may start on the running engine by reading its optional Astah-Version
 * and Astah-Edition manifest headers; a bundle without headers, or lacking either header, is not
 * restricted by that header.
 */
package com.fenralia.astah.extension.plugin;

import java.util.Dictionary;

import org.osgi.framework.Bundle;

/**
 * Astahのバージョンに合わせて起動できるプラグインかどうならかを判定するクラスです。
 *
 */
public class StartablePluginVersion {
    /**
     * Field initialisers run in textual order, so engineInfo must stay above the two fields built
     * from it.
     */
    private EngineInfo engineInfo = new EngineInfo(this);
    private AstahTargetEngineVersion targetVersion = new AstahTargetEngineVersion(engineInfo.getVersion());
    private AstahTargetEngineEdition targetEdition = new AstahTargetEngineEdition(engineInfo.getEdition());

    /**
     * jarのバージョン情報に合わせて、プラグインを起動可能かどうかを返します。
     * @param bundle
     * @return プラグインが起動可能な時にtrueを返します。
     */
    public boolean isTarget(Bundle bundle) {
        Dictionary headers = bundle.getHeaders();
        if (headers == null) {
            return true;
        }
        
        if (!matchesVersion(headers.get("Astah-Version"))) return false;
        if (!matchesEdition(headers.get("Astah-Edition"))) return false;
        return true;
    }   

    private boolean matchesEdition(Object val) {
        if (val == null) return true;
        return targetEdition.isTarget(val.toString());
    }
    
    private boolean matchesVersion(Object val) {
        if (val == null) return true;
        AstahTargetEngineVersion version = new AstahTargetEngineVersion(val.toString());
        // The plugin passes when the engine's version compares equal to or above the version the
        // plugin declares.
        return targetVersion.compareTo(version) >= 0;
    }
}
