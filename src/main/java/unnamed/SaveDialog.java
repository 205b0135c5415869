/*
 * Wraps a file chooser that the chooser factory creates for the given directory, under the given
 * title. Callers set a filter and a default file, call showSaveDialog, then read getSelectedFile.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;
import JP.co.obnevio.caddies.jomt.jview.FileChooserFactory;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * 保存先のファイルを選ぶダイアログです。拡張子で絞り込むファイル選択ダイアログを使います。
 */
public class SaveDialog {

    private final JFileChooser chooser;

    /**
     * @param directory 最初に開くディレクトリ
     * @param title ダイアログの題名
     */
    public SaveDialog(String directory, String title) {
        chooser = FileChooserFactory.atMacro(directory);
        chooser.setDialogTitle(title);
    }

    /**
     * 拡張子 extension (例 "xls") のファイルだけを表示します。
     *
     * @param extension 拡張子 ('.' なし)
     * @param description 説明
     */
    public void setFileFilter(String extension, String description) {
        chooser.setFileFilter(new ExtensionFileFilter(new String[] {extension}, description));
    }

    /**
     * @param file 最初に選んでおくファイル
     */
    public void setSelectedFile(File file) {
        chooser.setSelectedFile(file);
    }

    /**
     * ダイアログを表示します。画面が無い場合や一括処理では表示せずに false を返します。
     *
     * @return 保存が選ばれた場合 true
     */
    public boolean showSaveDialog() {
        // Headless and batch runs return false without ever showing the chooser, so callers see
        // them the same as a cancel.
        if (GraphicsEnvironment.isHeadless() || AppContext.isBatchMode()) {
            return false;
        }
        // The parent is the main frame when an application context and its main frame exist;
        // otherwise it is null and the dialog has no owner frame.
        Component parent = AppContext.applicationContext != null
                && AppContext.applicationContext.getMainFrame() != null
                ? AppContext.applicationContext.getMainFrame().getFrame() : null;
        // Only the approve button yields true; cancelling, closing the dialog or an error all give
        // false.
        return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION;
    }

    /**
     * @return 選ばれたファイル
     */
    public File getSelectedFile() {
        return chooser.getSelectedFile();
    }
}
