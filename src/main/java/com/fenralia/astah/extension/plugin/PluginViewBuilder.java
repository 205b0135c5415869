/*
 * Creates view objects for one extension point from the descriptors of active plugin bundles.
 * Calls must come in the order setBundleContext, load, getViews. load reads each active non-system
 * bundle, instantiates every declared view class from its own bundle and stores the list. getViews
 * throws until load has run. Calling load again rebuilds and replaces the list.
 */
package com.fenralia.astah.extension.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * プラグインから設定できるビューのビルダクラス。
 */
public class PluginViewBuilder {

    private String extensionPoint;
    private XPath xpath;
    private DocumentBuilder documentBuilder;
    private BundleContext bundleContext;
    private List views;
    private boolean initialized;

    /**
     * ビューを表示するエクステンションポイントを指定して、新しいクラスのインスタンスを構築する。
     * 
     * @param extensionPoint ビューを表示するエクステンションポイント。
     * @param xpath XPathオブジェクト。
     * @param documentBuilder DocumentBuilderオブジェクト。
     */
    public PluginViewBuilder(String extensionPoint, XPath xpath, DocumentBuilder documentBuilder) {
        this.extensionPoint = extensionPoint;
        this.xpath = xpath;
        this.documentBuilder = documentBuilder;
    }

    /**
     * XMLから構築したビューを取得する。
     * 
     * @return XMLから構築したビューのリスト。
     * @exception IllegalStateException load() メソッドを呼び出す前に本メソッドを呼び出すと {@link IllegalStateException} が発生する。
     * @see #load()
     */
    public List getViews() throws IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("call initialize() before call getViews()");
        }
        // Callers get a read-only wrapper; a later load swaps in a new list rather than changing
        // the one already handed out.
        return Collections.unmodifiableList(views);
    }

    /**
     * OSGi BundleContextを設定する。
     * 
     * @param context コンテキスト。
     */
    void setBundleContext(BundleContext context) {
        this.bundleContext = context;
    }

    void load() {
        // A missing context is rejected before anything is built, and initialized stays false.
        if (bundleContext == null) {
            throw new IllegalStateException("context is null");
        }
        views = buildViews();
        initialized = true;
    }

    private List buildViews() {
        List list = collectExtensions(extensionPoint);
        List result = new ArrayList();
        if (list != null) {
            for (PluginMenuEntry entry : (List<PluginMenuEntry>) list) {
                Object obj = createView(entry);
                if (obj != null) {
                    result.add(obj);
                }
            }
        }
        return result;
    }

    /**
     * The class named by the class attribute is loaded through the declaring bundle and built with
     * its no-argument constructor. Any failure is printed and yields null, which buildViews skips;
     * this includes a missing attribute, which leaves an empty name.
     */
    private Object createView(PluginMenuEntry entry) {
        Object contents = null;
        String className = getAttribute(entry.attributes, "class");
        try {
            contents = entry.bundle.loadClass(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    private String getAttribute(NamedNodeMap attributes, String name) {
        String s = "";
        Node node = attributes.getNamedItem(name);
        if (node != null) {
            s = node.getNodeValue();
        }
        return s;
    }

    /**
     * Returns null only when there is no bundle array, which buildViews treats as no views. A
     * failure reading one bundle's descriptor is rethrown as IllegalStateException and aborts the
     * whole load, unlike a failed view class.
     */
    private List collectExtensions(String name) {
        List list = new ArrayList();
        Bundle[] bundles = bundleContext.getBundles();
        if (bundles == null) {
            return null;
        }
        for (Bundle bundle : bundles) {
            if (isFrameworkBundle(bundle)) {
                continue;
            }
            if (bundle.getState() == Bundle.ACTIVE) {
                try {
                    list.addAll(loadExtensions(bundle, name));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    private List loadExtensions(Bundle bundle, final String extentionPointName) throws Exception {
        return new ExtensionPointReader(xpath, documentBuilder, bundle).readViewEntries("/plugin/extension/view", extentionPointName);
    }

    private boolean isFrameworkBundle(Bundle bundle) {
        return bundle.getBundleId() == 0;
    }
}
