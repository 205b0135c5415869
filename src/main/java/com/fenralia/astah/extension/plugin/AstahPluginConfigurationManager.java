/*
 * Starts or uninstalls OSGi bundles by two checks that must both pass: StartablePluginVersion
 * matches the bundle's Astah headers against the running engine, and PluginsConfiguration reports
 * it enabled. Both entry points reload that configuration from AppContext.preferences before
 * looping, so each call sees current preferences.
 */
package com.fenralia.astah.extension.plugin;


import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Astahのプラグインの設定を決定するクラスです。
 */
public class AstahPluginConfigurationManager {
    private StartablePluginVersion pluginVersion = new StartablePluginVersion();
    private PluginsConfiguration configuration = new PluginsConfiguration();
    
    public void checkEngine(Bundle[] bundles) {
        if (bundles == null) return;
        configuration.load(AppContext.preferences);
        for (Bundle b : bundles) {
            // Bundles failing either check are left unstarted; negate is plain logical not.
            if (negate(isEnabledTarget(b))) continue;
            
            try {
                b.start();
            } catch (BundleException e) {
                // A failed start is only printed to stderr, so one broken plugin does not stop the
                // others from starting.
                String errmsg = 
                    String.format("Exception has occurred. bundle:'%s' message:'%s'", 
                            b.getSymbolicName(), e.getLocalizedMessage());
                System.err.println(errmsg);
            }
        }
    }
    
    void uninstallUnwanted(Bundle[] bundles) {
        if (bundles == null) return;
        configuration.load(AppContext.preferences);
        for (Bundle b : bundles) {
            // The inverse filter of checkEngine: whatever checkEngine would skip is uninstalled
            // here, and a failure is printed while the loop goes on.
            if (!isEnabledTarget(b)) {
                try {
                    b.uninstall();
                } catch (BundleException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private boolean isEnabledTarget(Bundle b) {
        return pluginVersion.isTarget(b) && configuration.isEnable(b);
    }
    
    private boolean negate(boolean b) {
        return !b;
    }
}
