/*
 * Exits the application. If confirmation is on and the current store is modified, it asks whether
 * to save. It then saves the preferences, closes the project, disposes the management view and
 * calls System.exit(0). Cancel, or a save that does not succeed, ends with CANCELED and nothing
 * closed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

/**
 * アプリケーションを終了するコマンド。確認が有効で、保存していない変更があれば保存するかを尋ねます。
 * 設定を保存し、プロジェクトを閉じ、メインウィンドウを破棄して終了します。
 */
public class QuitCommand extends BaseCommand {

    /** 「はい」(保存する)。 */
    private static final int YES = 0;

    /** 「キャンセル」(終了しない)。 */
    private static final int CANCEL = 2;

    /** 保存していない変更を確認するなら true。 */
    private boolean confirm = true;

    /**
     * @param confirm 保存していない変更を確認するなら true
     */
    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager != null
            ? AppContext.projectManager.getCurrentProject() : null;
        // With confirm false, unsaved changes are dropped without asking.
        if (confirm && project != null && project.doc != null && project.doc.isModified()) {
            int answer = ErrorReporter.showYesNoCancelDialog("app", "ask_save_file.message");
            if (answer == CANCEL) {
                setStatus(CANCELED);
                return;
            }
            if (answer == YES) {
                // SavePrjSeq is run by name, and a null result is treated like a save that failed.
                BaseCommand save = executeCommand("SavePrjSeq");
                if (save == null || !save.isSucceeded()) {
                    setStatus(CANCELED);
                    return;
                }
            }
        }
        // Preferences are saved before the project is closed and the process ends.
        if (AppContext.preferences != null) {
            AppContext.preferences.save();
        }
        if (project != null) {
            AppContext.projectManager.closeProject(project);
        }
        ManagementView view = AppContext.applicationContext != null
            ? AppContext.applicationContext.getManagementView() : null;
        if (view != null) {
            view.dispose();
        }
        // Status is set before System.exit, since that call does not return.
        setStatus(SUCCEEDED);
        System.exit(0);
    }
}
