package com.fenralia.astah.extension.plugin;

import java.io.File;
import java.io.FileFilter;

/**
 * プラグインのフォルダからプラグインの jar ファイルだけを選びます。
 */
class PluginFileFilter implements FileFilter {

    /** プラグインの jar の拡張子。 */
    private static final String JAR_SUFFIX = ".jar";

    /**
     * @param loader このフィルタでフォルダを読むローダー
     */
    PluginFileFilter(AstahPluginLoader loader) {
    }

    /**
     * @return 名前が .jar (大文字小文字は問わない) で終わるファイルなら true
     */
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(JAR_SUFFIX);
    }
}
