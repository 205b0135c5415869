/*
 * Hands out one shared object per class name. create first checks the objects it has already
 * built, then any OSGi service registered under that name, and only then loads the class from the
 * given bundle and builds it with its no-argument constructor. Load or build failures are wrapped
 * in the unchecked PluginStateException. Built objects are cached by name, so later calls return
 * the same object whatever bundle is passed, while service objects are returned uncached.
 */
package com.fenralia.astah.extension.plugin;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleInstancePool {
    private Map instances = new HashMap();
    private BundleContext bundleContext;
    
    public void setBundleContext(BundleContext context) {
        this.bundleContext = context;
    }
    
    public Object create(String className, Bundle bundle) {
        Object instance = lookupInstance(className);
        if (instance != null) {
            return instance;
        }
        
        Class c = null;
        try {
            c = bundle.loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new PluginStateException(e);
        }
        
        try {
            instance = c.newInstance();
        } catch (InstantiationException e) {
            throw new PluginStateException(e);
        } catch (IllegalAccessException e) {
            throw new PluginStateException(e);
        }
        
        instances.put(className, instance);
        
        return instance;
    }
    
    /**
     * Yields null when neither source matches; any exception from the service query is swallowed
     * and also yields null.
     */
    Object lookupInstance(String className) {
        
        // まず生成済みのインスタンスから取得を試みる。
        Object o = instances.get(className);
        if (o != null) {
            return o;
        }
        
        // OSGi サービスから取得を試みる。
        try {
            ServiceReference[] refs = bundleContext.getServiceReferences(className, null);
            if (refs != null) {
                // Several services may match; the first reference in the returned array is used.
                return bundleContext.getService(refs[0]);
            }
        } catch (Exception e) {
            
        }
        return null;
    }
}
