/*
 * Closes the current project as a user-driven sequence. When logoutFirst is set and a
 * collaboration session exists, it asks for confirmation, then logs out and drops the session. If
 * the project has unsaved changes and saving is enabled, it offers save, discard or cancel.
 * Finally it hands the project to a ClosePrjCommand from createClosePrjCommand. Cancelling either
 * dialog, or a failed save, stops the sequence before the project is closed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.server.ServerSession;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロジェクトを閉じるコマンドクラス。
 *
 */
public class ClosePrjSeqCommand extends BaseCommand {
    /**
     * Defaults to true, so the logout step runs unless a caller turns it off.
     */
    private boolean logoutFirst = true;

    /**
     * コンストラクタ
     */
    public ClosePrjSeqCommand() {
    }

    /**
     *
     * ログアウトするか/しないかのフラグです。
     *
     * @param logoutFirst
     *            処理の前にログアウトするかどうかを示すフラグ。
     */
    public void setLogoutFirst(boolean logoutFirst) {
        this.logoutFirst = logoutFirst;
    }

    /**
     *
     *
     * プロジェクトを閉じる前にログアウトをします。 ログアウトの確認がキャンセルされると処理を中断します。
     *
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            // 共同開発開始済みの場合はログアウト
            if (logoutFirst && AppContext.Collaboration.session != null) {
                int result = ErrorReporter.showConfirmDialog("app", "ask_logout.message");
                // キャンセルを選択した場合は処理を中断
                if(result != 0){
                	return;
                }
                // Logs out, disconnects, clears the shown connection info, then clears the
                // session, in that order.
                AppContext.Collaboration.session.logout();
                AppContext.Collaboration.session.disconnect();
                AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                AppContext.Collaboration.setSession((ServerSession) null);
            }

            // アクティブなプロジェクトを取得
            Project prj = AppContext.projectManager.getCurrentProject();
            if (prj != null) {
                // prj.doc is dereferenced here, so the current project must have a document.
                if (prj.doc.isModified()
                        && !SystemSettings.isSaveDisabled()) {
                    // Status 0 saves before closing, 2 cancels, and any other value, such as 1,
                    // closes without saving.
                    int status = ErrorReporter.showYesNoCancelDialog("app", "ask_save_file.message");
                    if (status == 0) { // 保存して閉じるを選択した場合
                        SavePrjSeqCommand command = new SavePrjSeqCommand();
                        command.setUseProgressBar(false);
                        executeCommand(command);
                        if (!command.getSaveSucceeded()) {
                            // 保存に失敗した場合はプロジェクトを閉じない
                            return;
                        }
                    } else if (status == 2) {
                        // キャンセルを選択した場合にはプロジェクトを閉じない
                        return;
                    }

                }
                // Built through the factory method so subclasses can supply their own close
                // command.
                ClosePrjCommand closeCommand = createClosePrjCommand();
                closeCommand.setProject(prj);
                executeCommand(closeCommand);
            }

        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }

    }

    /**
     * プロジェクトを閉じるコマンドクラスのインスタンスを生成します。
     *
     * @return プロジェクトを閉じるコマンドクラスのインスタンス。
     */
    protected ClosePrjCommand createClosePrjCommand() {
        return new ClosePrjCommand();
    }
}
