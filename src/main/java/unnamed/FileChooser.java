package unnamed;

import javax.swing.JFrame;

/**
 * フレームを親とする、複数のファイルを選ぶダイアログ。
 */
public class FileChooser extends FileChooserBase {

    /**
     * @param frame 親のフレーム
     * @param path 最初に表示するディレクトリ
     */
    public FileChooser(JFrame frame, String path) {
        super(frame, path);
    }
}
