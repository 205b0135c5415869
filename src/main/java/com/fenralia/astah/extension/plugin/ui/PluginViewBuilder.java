/*
 * Turns plugin extension declarations into view objects. After setContext, load scans every active
 * bundle except the framework bundle, has ExtensionPointReader read the /plugin/extension/view
 * entries matching the extension point given at construction, and creates each entry's class
 * attribute through the declaring bundle's class loader. The resulting list replaces any earlier
 * one and is served read-only by getViews, which throws until a load has succeeded.
 */
package com.fenralia.astah.extension.plugin.ui;

import com.fenralia.astah.extension.plugin.ExtensionPointReader;
import com.fenralia.astah.extension.plugin.PluginMenuEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 追加の表示コントロールを取り込むPluginViewBuilder
 *
 */
public class PluginViewBuilder {
    // bundle context
    private BundleContext context;
    // xpath
    private XPath xpath;
    // dom
    private DocumentBuilder documentBuilder;
    // state of initialized
    private boolean initialized;
    // extension point
    private String extensionPoint;
    // extension views
    private List views;
    
    /**
     * コンストラクタ
     * @param extensionPoint 取得するextension point
     * @param xpath xpathの処理対象
     * @param builder domの処理対象
     */
    public PluginViewBuilder(String extensionPoint, XPath xpath, DocumentBuilder builder) {
        this.extensionPoint = extensionPoint;
        this.xpath = xpath;
        this.documentBuilder = builder;
    }
    
    /**
     * 拡張された表示領域を取得します。
     * @return 拡張された表示領域。拡張が一つも無い場合はempty
     * @exception IllegalStateException load() が実行されていない場合
     */
    public List getViews() throws IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException(
                    "call initialize() before call getViews()");            
        }
        
        // The wrapper is backed by the current list; a later load assigns a new list, so earlier
        // wrappers keep showing the old views.
        return Collections.unmodifiableList(views);
    }
    
    void setContext(BundleContext context) {
        this.context = context;
    }
    
    void load() {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        
        // If collecting throws, initialized is not set by this call and any views from an earlier
        // successful load stay in place.
        views = createViews();
        
        initialized = true;
    }
    
    private List createViews() {
        List extensions = collectExtensions(extensionPoint);
        List result = new ArrayList();
        if (extensions != null) {
            for (Iterator ite = extensions.iterator(); ite.hasNext();) {
                PluginMenuEntry entry = (PluginMenuEntry) ite.next();
                // A null result means the class could not be created; that entry is dropped and
                // the others are kept.
                Object view = instantiate(entry);
                if (view != null) {
                    result.add(view);
                }
            }
        }
        return result;
    }

    private Object instantiate(PluginMenuEntry entry) {
        Object view = null;
        NamedNodeMap clsAttrs = entry.attributes;
        // A missing class attribute yields an empty name; any failure to load or construct the
        // class is caught below.
        String className = getAttributeValue(clsAttrs, "class");
        try {
            // Class.newInstance needs an accessible no-argument constructor; whatever it or
            // loadClass throws is printed and null is returned.
            view = entry.bundle.loadClass(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    
    private String getAttributeValue(NamedNodeMap attrs, String name) {
        String val = "";
        Node node = attrs.getNamedItem(name);
        if (node != null) {
            val = node.getNodeValue();    
        }
        return val;
    }
    /**
     * 指定したextension pointに一致するextensionをすべて取得する。
     * @param extensionPoint
     * @return List<ExtensionEntry> 見つかったextension.
     */
    private List collectExtensions(String extensionPoint) {
        List result = new ArrayList();
        Bundle[] bundles = context.getBundles();
        // Null is passed up, and createViews treats it as an empty result.
        if (bundles == null) return null; // no deployed bundles 
        
        for (int i = 0; i < bundles.length; i++) {
            // The framework bundle, id 0, and bundles not in the ACTIVE state contribute nothing.
            if (isSystemBundle(bundles[i])) continue;
            if (bundles[i].getState() != Bundle.ACTIVE) continue;

            try {
                List bundleResult = readExtensions(bundles[i], extensionPoint);
                result.addAll(bundleResult);
            } catch (Exception e) {
                // An error reading one bundle aborts the whole scan as an IllegalStateException
                // instead of skipping that bundle.
                throw new IllegalStateException(e);
            }
        }
        
        return result;
    }

    private List readExtensions(Bundle bundle, String extensionPoint)
            throws Exception {
        ExtensionPointReader reader = 
            new ExtensionPointReader(xpath, documentBuilder, bundle);
        // Only view entries under /plugin/extension/view are read; matching them to the extension
        // point is left to the reader.
        return reader.readViewEntries("/plugin/extension/view", extensionPoint);
    }

    private boolean isSystemBundle(Bundle b) {
        return b.getBundleId() == 0L;
    }
}
