/*
 * Reads a project file into a new JomtEntityStore and wraps the store in a Project. For a
 * temporary load, the temporary flag is turned on and tracking is turned off before reading, so
 * both flags are already set while the contents are loaded.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * プロジェクトファイルを読み込む。
 */
public class ProjectLoader {

    private ProjectLoader() {
    }

    /**
     * プロジェクトファイルを新しいストアに読み込み、そのプロジェクトを返す。
     *
     * @param file プロジェクトファイル
     * @param temporary true なら一時的なストア (変更をリスナに知らせず、自動保存に数えない) にする
     * @return 読み込んだプロジェクト。ストアのファイルパスは file の絶対パス
     */
    public static Project load(File file, boolean temporary) throws IOException, ClassNotFoundException {
        // A directory and a missing path both raise FileNotFoundException with the given path.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        String path = file.getAbsolutePath();
        JomtEntityStore doc = new JomtEntityStore();
        if (temporary) {
            doc.setTemporary(true);
            doc.setTracking(false);
        }
        doc.setContents(doc.readFile(path));
        // The store keeps the absolute path, even when file was given as a relative path.
        doc.setFilePath(path);
        return new Project(doc);
    }
}
