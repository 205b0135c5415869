/*
 * Reads a bundle's plugin.xml and turns selected elements into PluginMenuEntry objects that carry
 * the bundle and the element's attributes. Both read methods share select(), which opens and
 * parses the file again on every call and runs an XPath expression over it. The two methods differ
 * only in how they filter the matched nodes.
 */
package com.fenralia.astah.extension.plugin;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * バンドルの plugin.xml から拡張の要素を読みます。plugin.xml のないバンドルは何も出しません。
 */
public class ExtensionPointReader {

    /** バンドルの中の拡張の定義ファイル。 */
    static final String PLUGIN_XML = "plugin.xml";

    private final XPath xpath;
    private final DocumentBuilder documentBuilder;
    private final Bundle bundle;

    public ExtensionPointReader(XPath xpath, DocumentBuilder documentBuilder, Bundle bundle) {
        this.xpath = xpath;
        this.documentBuilder = documentBuilder;
        this.bundle = bundle;
    }

    /**
     * 式に合う要素のうち、要素名が name のもの (actionSet の "menu" や "action") を読みます。
     *
     * @param expression 要素を選ぶ XPath 式
     * @param name 要素名
     * @return PluginMenuEntry のリスト
     * @throws PluginStateException plugin.xml が読めないとき
     */
    List readEntries(String expression, String name) {
        List entries = new ArrayList();
        NodeList nodes = select(expression);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Skips text, comment and attribute nodes the expression may also match, as well as
            // elements with a different name.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                entries.add(new PluginMenuEntry(bundle, node.getAttributes()));
            }
        }
        return entries;
    }

    /**
     * 式に合う要素のうち、囲んでいる extension 要素の point 属性が extensionPoint のものを読みます。
     *
     * @param expression 要素を選ぶ XPath 式
     * @param extensionPoint 拡張ポイントの名前
     * @return PluginMenuEntry のリスト
     * @throws PluginStateException plugin.xml が読めないとき
     */
    public List readViewEntries(String expression, String extensionPoint) {
        List entries = new ArrayList();
        NodeList nodes = select(expression);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            Node parent = node.getParentNode();
            // DOM getAttribute returns an empty string for a missing point attribute, so an
            // extension without one never matches; nodes whose parent is the document itself are
            // skipped.
            if (parent instanceof Element
                    && extensionPoint.equals(((Element) parent).getAttribute("point"))) {
                entries.add(new PluginMenuEntry(bundle, node.getAttributes()));
            }
        }
        return entries;
    }

    private NodeList select(String expression) {
        URL url = bundle.getEntry(PLUGIN_XML);
        // A bundle without plugin.xml gets the shared empty list, so both readers return an empty
        // result instead of failing.
        if (url == null) {
            return EMPTY;
        }
        try (InputStream in = url.openStream()) {
            Document document = documentBuilder.parse(in);
            return (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        } catch (Exception e) {
            throw new PluginStateException("cannot read " + PLUGIN_XML + " of "
                    + bundle.getSymbolicName(), e);
        }
    }

    /**
     * Has no state, so one instance serves every bundle: it has no items, and its item() always
     * returns null.
     */
    private static final NodeList EMPTY = new NodeList() {
        @Override
        public Node item(int index) {
            return null;
        }

        @Override
        public int getLength() {
            return 0;
        }
    };
}
