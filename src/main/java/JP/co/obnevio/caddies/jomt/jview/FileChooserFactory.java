package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.JFileChooser;

/**
 * Creates file choosers that fall back to the Metal UI
 * when the Windows file chooser UI cannot be installed.<br>
 */
public class FileChooserFactory {

    /**
     * Each call returns a new SafeFileChooser started at filename.
     */
    public static JFileChooser atMacro(final String filename) {
        return new SafeFileChooser(filename);
    }
}
