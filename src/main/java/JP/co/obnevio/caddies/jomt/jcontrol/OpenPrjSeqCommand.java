/*
 * Runs the interactive open. It picks the file from the given path or a file chooser, asks whether
 * to save unsaved changes in the current project, then leaves the loading to OpenPrjCommand and
 * copies its status. Dismissing the chooser, answering cancel, or a save that does not succeed all
 * end as CANCELED with nothing opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * プロジェクトを開く一連の操作。パスが指定されていなければファイルを選ばせ、開いているプロジェクトに
 * 保存していない変更があれば保存するかを尋ねてから、OpenPrjCommand で開きます。
 */
public class OpenPrjSeqCommand extends BaseCommand {

    /** 「はい」(保存する)。 */
    private static final int YES = 0;

    /** 「キャンセル」(開かない)。 */
    private static final int CANCEL = 2;

    private String path;

    /**
     * @param path 開くプロジェクトファイルのパス。null ならファイルを選ばせます
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void execute() {
        // A set path is used as is, even if no such file exists; OpenPrjCommand then rejects it
        // with FAILED.
        File file = path != null ? new File(path) : chooseFile();
        if (file == null) {
            setStatus(CANCELED);
            return;
        }
        Project current = AppContext.projectManager.getCurrentProject();
        // The question is asked only when the current store reports modifications. Any answer
        // other than 0 or 2 skips saving and goes on to open.
        if (current != null && current.doc != null && current.doc.isModified()) {
            int answer = ErrorReporter.showYesNoCancelDialog("app", "ask_save_file.message");
            if (answer == CANCEL) {
                setStatus(CANCELED);
                return;
            }
            if (answer == YES) {
                // Saving runs the SavePrjSeq command by name. A null result or a save that did not
                // succeed stops the open, so the unsaved changes are kept.
                BaseCommand save = executeCommand("SavePrjSeq");
                if (save == null || !save.isSucceeded()) {
                    setStatus(CANCELED);
                    return;
                }
            }
        }
        OpenPrjCommand open = new OpenPrjCommand();
        open.setFile(file);
        executeCommand(open);
        // The status mirrors OpenPrjCommand, so FAILED here means the chosen file could not be
        // opened.
        setStatus(open.getStatus());
    }

    /**
     * Returns the approved file, or null when the dialog is not approved. The filter accepts the
     * two project extensions, with the first character of each extension constant dropped.
     */
    private File chooseFile() {
        JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter(
            "*" + Project.FILE_EXTENTION_ASTA + ", *" + Project.FILE_EXTENTION,
            Project.FILE_EXTENTION_ASTA.substring(1), Project.FILE_EXTENTION.substring(1)));
        // With no main frame the chooser gets a null parent, which Swing centers on the screen.
        Component parent = AppContext.applicationContext != null
            && AppContext.applicationContext.getMainFrame() != null
            ? AppContext.applicationContext.getMainFrame().getFrame() : null;
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }
}
