/*
 * A Swing file chooser whose dialog opens at the given path.
 */
package unnamed;

import javax.swing.JFileChooser;

/**
 * 指定したパスから始まるファイル選択ダイアログです。
 */
@SuppressWarnings("serial")
public class CustomFileChooser extends JFileChooser {

    protected CustomFileChooser(final String path) {
        super(path);
    }
}
