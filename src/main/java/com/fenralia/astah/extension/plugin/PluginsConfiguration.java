/*
 * Keeps the set of disabled plugin symbolic names, stored in one space-separated user setting; any
 * name not in the set counts as enabled. load replaces the set, setEnable edits it, and store
 * writes it back without saving the preference file.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.osgi.framework.Bundle;

/**
 * 利用者が止めたプラグインの設定。止めたプラグインのシンボリック名を利用者設定に空白区切りで持ちます。
 * 設定に無いプラグインは使えるものとします。
 */
public class PluginsConfiguration {

    /** 止めたプラグインのシンボリック名を持つ利用者設定のキー。 */
    public static final String DISABLED_PLUGINS_KEY = "jude.plugin.disabled_plugins";

    /**
     * Sorted, so store writes the names in natural order, each at most once.
     */
    private final Set disabled = new TreeSet();

    /**
     * 利用者設定から読み直します。
     *
     * @param preferences 利用者設定。null なら全てのプラグインを使えるものとします
     */
    public void load(PreferenceStore preferences) {
        // Cleared first, so a missing setting leaves every plugin enabled.
        disabled.clear();
        String value = preferences != null ? preferences.getString(DISABLED_PLUGINS_KEY) : null;
        if (value == null) {
            return;
        }
        // Trimming before splitting on runs of whitespace drops leading and trailing blanks; an
        // empty setting still splits to one empty string, which the next check skips.
        for (String name : value.trim().split("\\s+")) {
            if (!name.isEmpty()) {
                disabled.add(name);
            }
        }
    }

    /**
     * 利用者設定に書きます (ファイルへの保存は利用者設定の save で行います)。
     *
     * @param preferences 利用者設定
     */
    public void store(PreferenceStore preferences) {
        StringBuilder value = new StringBuilder();
        for (Iterator it = disabled.iterator(); it.hasNext();) {
            // A separator goes only before the second and later names, so the set {b, a} is
            // written as "a b".
            value.append(value.length() > 0 ? " " : "").append(it.next());
        }
        preferences.setString(DISABLED_PLUGINS_KEY, value.toString());
    }

    /**
     * @param bundle プラグイン
     * @return 止められていなければ true
     */
    public boolean isEnable(Bundle bundle) {
        return isEnable(bundle.getSymbolicName());
    }

    /**
     * @param symbolicName プラグインのシンボリック名
     * @param enable 使うなら true、止めるなら false
     */
    public void setEnable(String symbolicName, boolean enable) {
        if (enable) {
            disabled.remove(symbolicName);
        } else if (symbolicName != null && !symbolicName.isEmpty()) {
            disabled.add(symbolicName);
        }
    }

    /**
     * @param symbolicName プラグインのシンボリック名。名前のないプラグインは止められない
     * @return 止められていなければ true
     */
    public boolean isEnable(String symbolicName) {
        return symbolicName == null || !disabled.contains(symbolicName);
    }
}
