/*
 * Pairs the attribute map of one plugin.xml extension element with the bundle that supplied it;
 * the package-private constructor sets both fields once.
 */
package com.fenralia.astah.extension.plugin;

import org.osgi.framework.Bundle;
import org.w3c.dom.NamedNodeMap;

/**
 * plugin.xml から読んだ一つの拡張の要素 (メニュー、アクション、ビュー) と、それを出したバンドル。
 */
public class PluginMenuEntry {

    /** 要素を定義したバンドル。クラスはこのバンドルから読み込む。 */
    public final Bundle bundle;

    /** 要素の属性。 */
    public final NamedNodeMap attributes;

    PluginMenuEntry(Bundle bundle, NamedNodeMap attributes) {
        this.bundle = bundle;
        this.attributes = attributes;
    }
}
