/*
 * Installs plugin JARs from the user's plugins directory,
 * <user.home>/<user.config_dir>/<user.config_product_dir>/plugins with both names read from the
 * application's property resources, and can synchronise installed bundles with that directory plus
 * an optional Felix auto-deploy directory. Files are chosen through PluginFileFilter and
 * identified by their file: URI, which is also used as the bundle location. A later autoDeploy can
 * therefore recognise a bundle installed from a file earlier and update it instead of installing
 * it again.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.Resources;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class AstahPluginLoader {
    private Resources appSettings = SystemSettings.getJudeProperties();
    
    void installUserPlugins(BundleContext context) {
        // Returns early unless the config directories exist and the plugins directory holds at
        // least one accepted file.
        if (negate(hasPendingUserPlugins())) return;
        
        File pluginDir = getPluginsDir();
        File[] pluginFiles = listPluginFiles(pluginDir);
        if (pluginFiles == null) return;
        for (File ff : pluginFiles) {
            try {
                // Each file is installed by its URI; an error is reported and the next file is
                // still tried.
                context.installBundle(toUrl(ff));
            } catch (BundleException e) {
                String errmsg =
                    String.format("Error has occurred when user home's plugin is loading.%s",
                            e.getLocalizedMessage());
                System.err.println(errmsg);
                e.printStackTrace();
            }
        }
    }
    
    void autoDeploy(Map configMap, BundleContext bundleContext) {
        // Determine the list of currently installed bundle JAR files.
        Map installedJars = new HashMap();
        // Installed bundles are keyed by location string so they can be matched to files by URI
        // below.
        Bundle[] bundles = bundleContext.getBundles();
        for (int i = 0; i < bundles.length; i++) {
            installedJars.put(bundles[i].getLocation(), bundles[i]);
        }

        // Get list of all matching JAR files from auto-deploy
        // directory and user home's plugin directory.
        Map targetJars = new HashMap();
        if (configMap != null && configMap.get("felix.auto.deploy.dir") != null) {
            File autoDeployDir = new File((String) configMap.get("felix.auto.deploy.dir"));
            File[] files = listPluginFiles(autoDeployDir);
            if (files != null) {
                for (File ff : files) {
                    // Keyed by bare file name, so JARs of the same name in both directories
                    // collapse to one entry.
                    targetJars.put(ff.getName(), ff);
                }
            }
        }
        File pluginDir = getPluginsDir();
        File[] files = listPluginFiles(pluginDir);
        if (files != null) {
            for (File ff : files) {
                // Auto-deploy entries win: a same-named JAR in the user plugins directory is
                // ignored.
                if (!targetJars.containsKey(ff.getName())) {
                    targetJars.put(ff.getName(), ff);
                }
            }
        }
        // Install/update all JAR files that have been determined to be in
        // the auto-deploy directory or user plugin directory.
        for (Iterator i = targetJars.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            File targetJar = (File) entry.getValue();
            // Removing the match both decides install versus update and leaves in installedJars
            // only bundles that no target file accounts for; e.g. /h/plugins/a.jar becomes
            // file:/h/plugins/a.jar, equal to the location of a bundle installed from that file.
            Bundle b = (Bundle) installedJars.remove(toUrl(targetJar));
            try {
                if (b == null) {
                    bundleContext.installBundle(toUrl(targetJar));
                } else {
                    b.update();
                }
            } catch (BundleException ex) {
                System.err.println("Auto-deploy install: " + ex + ((ex.getCause() != null) ? " - " + ex.getCause() : ""));
            }
        }

        // Uninstall all JAR files that were in  auto-deploy directory or
        // user plugin directory but that are no longer there.
        for (Iterator i = installedJars.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Bundle b = (Bundle) entry.getValue();
            // Every leftover bundle is uninstalled except the framework bundle, id 0, whatever
            // location it was installed from.
            if (b.getBundleId() != 0) {
                try {
                    b.uninstall();
                } catch (BundleException ex) {
                    System.err.println("Auto-deploy uninstall: " + ex + ((ex.getCause() != null) ? " - " + ex.getCause() : ""));
                }
            }
        }
    }

    private String toUrl(File file) {
        return file.toURI().toString();
    }


    boolean hasPendingUserPlugins() {
        if (negate(getUserConfigDir().exists())) return false;
        if (negate(getProductConfigDir().exists())) return false;
        // getPluginsDir creates the directory when it is absent, so this check passes whenever
        // that mkdirs succeeds.
        if (negate(getPluginsDir().exists())) return false;
        return listPluginFiles(getPluginsDir()).length > 0;
    }
    
    private File[] listPluginFiles(File dir) {
        return dir.listFiles(new PluginFileFilter(this));
    }
    
    private File getPluginsDir() {
        File dir =  new File(getProductConfigDir(), "plugins");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    
    private File getProductConfigDir() {
        String dirname = appSettings.getString("user.config_product_dir");
        return new File(getUserConfigDir(), dirname);
    }
    
    private File getUserConfigDir() {
        String dirname = appSettings.getString("user.config_dir");
        return new File(System.getProperty("user.home"), dirname);
    }
    
    private boolean negate(boolean b) {
        return !b;
    }
}
