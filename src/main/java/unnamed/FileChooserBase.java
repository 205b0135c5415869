/*
 * Wraps a multi-selection open dialog. Callers set the title, filters, size and location, then
 * call setVisible(true), which blocks until the dialog closes and records whether the user
 * approved. Size and location are only stored here and take effect when the dialog is created, so
 * they must be set before showing it. getSelectedFiles checks the approved flag and returns the
 * chooser's selection only after an approved close.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * 複数のファイルを選ぶダイアログ。表示して閉じた後に、選ばれたかどうかと選んだファイルを返します。
 */
public class FileChooserBase {

    private final Component parent;

    private final JFileChooser chooser;

    private Point location;

    private Dimension size;

    private boolean approved = false;

    /**
     * @param parent ダイアログの親
     * @param path 最初に表示するディレクトリ
     */
    protected FileChooserBase(Component parent, String path) {
        this.parent = parent;
        // Overrides dialog creation so that a stored size and location, when set, replace the
        // defaults each time the dialog is shown. A null field keeps the chooser's own choice.
        chooser = new JFileChooser(path) {
            @Override
            protected JDialog createDialog(Component owner) throws HeadlessException {
                JDialog dialog = super.createDialog(owner);
                if (size != null) {
                    dialog.setSize(size);
                }
                if (location != null) {
                    dialog.setLocation(location);
                }
                return dialog;
            }
        };
        chooser.setMultiSelectionEnabled(true);
    }

    /**
     * 選べるファイルのフィルタを加え、それを選んだ状態にします。
     * @param filter フィルタ
     */
    public void addFilter(FileFilter filter) {
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setTitle(String title) {
        chooser.setDialogTitle(title);
    }

    public void setSize(int width, int height) {
        this.size = new Dimension(width, height);
    }

    /**
     * true ならダイアログを表示し、閉じるまで待ちます。
     * @param visible 表示するなら true
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Only showing the dialog updates the flag; setVisible(false) leaves the previous
            // result. Cancelling, closing the window or an error all give false.
            approved = chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
        }
    }

    /**
     * @return ファイルを選んで閉じたなら true
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * @return 選んだファイル。選ばずに閉じたなら空
     */
    public List<File> getSelectedFiles() {
        // Builds a new list on each call, so callers may modify it. The list is empty when the
        // last show was not approved.
        return approved ? new ArrayList<File>(Arrays.asList(chooser.getSelectedFiles())) : new ArrayList<File>();
    }
}
