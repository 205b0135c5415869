/*
 * Saves the current project under a new path taken from the argument or from a save dialog, adding
 * the project extension when none is present. It points the store's file path at the target and
 * delegates the save to a nested SavePrjCommand. If that save does not succeed, the previous path
 * is restored; on success, the file's parent folder becomes the current directory.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 現在のプロジェクトを新しいファイルに保存するコマンド。保存先は引数 ("SaveAsPrj%path") で
 * 指定するか、指定がなければファイルを選ばせます (ダイアログを出せないときはキャンセル)。
 * 保存そのものは保存先をプロジェクトのファイルパスにして {@link SavePrjCommand} が行い、
 * 失敗したときは元のファイルパスに戻します。
 */
public class SaveAsPrjCommand extends BaseCommand {

    private boolean withProgress;

    /**
     * @param b 進捗を表示しながら保存するなら true
     */
    public void setWithProgress(boolean b) {
        withProgress = b;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null) {
            return;
        }
        // A null or empty argument opens the chooser. chooseFile returns null when headless or
        // when the dialog is not approved, and that gives CANCELED.
        File file = argument != null && argument.length() > 0 ? new File(argument) : chooseFile();
        if (file == null) {
            setStatus(CANCELED);
            return;
        }
        String path = file.getPath();
        // Paths ending in none of the three known extensions get FILE_EXTENTION_ASTA appended, so
        // a bare name such as model gains that extension.
        if (!(path.endsWith(Project.FILE_EXTENTION) || path.endsWith(Project.FILE_EXTENTION_JUTH)
                || path.endsWith(Project.FILE_EXTENTION_ASTA))) {
            path += Project.FILE_EXTENTION_ASTA;
        }
        JomtEntityStore doc = project.doc;
        String oldPath = doc.getFilePath();
        // The path is set before delegating, since the nested SavePrjCommand receives no path of
        // its own.
        doc.setFilePath(path);
        SavePrjCommand save = new SavePrjCommand();
        save.setWithProgress(withProgress);
        executeCommand(save);
        // This command's status is copied from the nested save.
        setStatus(save.getStatus());
        if (save.getStatus() == SUCCEEDED) {
            AppContext.setCurrentDirectory(new File(path).getAbsoluteFile().getParent());
        } else {
            doc.setFilePath(oldPath);
        }
    }

    private File chooseFile() {
        if (AppContext.isHeadless()) {
            return null;
        }
        JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("*" + Project.FILE_EXTENTION_ASTA,
                Project.FILE_EXTENTION_ASTA.substring(1)));
        // The main frame's window is the parent when available; otherwise null is passed, and
        // Swing then centers the dialog on the screen.
        Component parent = AppContext.applicationContext != null
            && AppContext.applicationContext.getMainFrame() != null
            ? AppContext.applicationContext.getMainFrame().getFrame() : null;
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }
}
