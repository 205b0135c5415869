/*
 * A file chooser filter that always accepts directories, so the user can navigate, and accepts
 * files whose last extension matches one of the given extensions, ignoring case.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 拡張子でファイルを選ぶファイルチューザ用のフィルタです。
 * ディレクトリは常に表示し、拡張子は大文字小文字を区別しません。
 */
public class ExtensionFileFilter extends FileFilter {

    private final String[] extensions;

    private final String description;

    /**
     * @param extensions 受け付ける拡張子 (ドットなし、例 "png")
     * @param description チューザに表示する説明
     */
    public ExtensionFileFilter(String[] extensions, String description) {
        // Cloning keeps later changes to the caller's array from altering the filter.
        this.extensions = extensions.clone();
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // Only the text after the last dot counts: "a.tar.PNG" yields "PNG", and a name with no
        // dot is rejected.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (int i = 0; i < extensions.length; i++) {
            if (extensions[i].equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
