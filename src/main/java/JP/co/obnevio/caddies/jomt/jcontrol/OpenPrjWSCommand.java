/*
 * Loads the project file named by the argument into a new store and makes it current, closing the
 * previous project, much like OpenPrjCommand. Every failure goes through one catch: it is logged,
 * its exception class name is recorded for getVmException, and the status becomes FAILED. An error
 * dialog follows unless adminMode is set. Options decide whether the current directory is updated
 * and whether completion is notified.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * サーバに登録するプロジェクトのファイルを開き、現在のプロジェクトにするコマンド。開いていた
 * プロジェクトは閉じます。ファイルは引数 ("OpenPrjWS%パス") で指定します。
 * 開けなかったときは、その原因の例外のクラス名を {@link #getVmException()} で返します。
 */
public class OpenPrjWSCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(OpenPrjWSCommand.class);

    /**
     * When true, failures are only logged and recorded, and the caller reports them.
     */
    private boolean adminMode = false;

    private boolean addToRecentFiles = true;

    /**
     * Reset to empty at the start of each execute, so it describes only the latest run.
     */
    private String vmException = "";

    /**
     * Completion notification is on by default; setUpdateView can turn it off.
     */
    public OpenPrjWSCommand() {
        setNotifyOnComplete(true);
    }

    /**
     * @param adminMode 管理用ツールから開くなら true。失敗をダイアログに出さない (呼び出し側が知らせる)
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    /**
     * @param updateView 開いた後に画面を描き直させるなら true (既定)
     */
    public void setUpdateView(boolean updateView) {
        setNotifyOnComplete(updateView);
    }

    /**
     * @param addToRecentFiles 開いたファイルを最近使ったものとして覚える (その場所を次にファイルを選ぶ場所にする) なら true (既定)
     */
    public void setAddToRecentFiles(boolean addToRecentFiles) {
        this.addToRecentFiles = addToRecentFiles;
    }

    /**
     * @return 開けなかった原因の例外のクラス名。開けたときは空文字列
     */
    public String getVmException() {
        return vmException;
    }

    @Override
    public void execute() {
        vmException = "";
        try {
            // A null argument becomes an empty path, which is not a file, so it fails with
            // FileNotFoundException like any other bad path.
            File target = new File(argument != null ? argument : "");
            if (!target.isFile()) {
                throw new FileNotFoundException(target.getPath());
            }
            String path = target.getAbsolutePath();
            JomtEntityStore doc = new JomtEntityStore();
            // A read failure jumps to the catch before the current project is closed, so the old
            // project stays open.
            doc.setContents(doc.readFile(path));
            doc.setFilePath(path);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                ClosePrjCommand close = new ClosePrjCommand();
                close.setProject(current);
                executeCommand(close);
            }
            AppContext.projectManager.setCurrentProject(new Project(doc));
            // プロジェクトに保存されたステレオタイプ定義を読む (OpenPrjCommand と同じ)
            UMLProfileManager profiles = UMLProfileManager.instance();
            profiles.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME).getAllStereotypeDefinitions()
                    .addAll(profiles.setProjectProfile(doc).getAllStereotypeDefinitions());
            profiles.removeProjectProfile(doc);
            if (addToRecentFiles) {
                AppContext.setCurrentDirectory(target.getAbsoluteFile().getParent());
            }
            setStatus(SUCCEEDED);
        } catch (Throwable t) {
            logger.warn("cannot open {}", argument, t);
            vmException = t.getClass().getName();
            setStatus(FAILED);
            if (!adminMode) {
                ErrorReporter.showErrorWithDetail("app", "tell_open_fail.message", t.toString());
            }
        }
    }
}
