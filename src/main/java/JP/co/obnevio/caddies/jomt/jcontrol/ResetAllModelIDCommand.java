/*
 * Resets the model IDs by running another command whose name is read from the system setting
 * jude.reset_id_command, optionally after asking the user to confirm. The reset runs between
 * beginUpdate and endUpdate on the application context. Unless headless, the project's views are
 * then refreshed, the view cache is cleared, views are recreated, and the project is auto-saved
 * when required. setArgument must be called before execute for the confirmation to be skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ResetAllModelIDCommand extends BaseCommand {

    /**
     * 確認ダイアログを表示するか
     */
    private boolean resetIdEnabled = true;

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
        .getLogger(ResetAllModelIDCommand.class);

    /**
     * コマンドに渡された引数を設定します。<br>
     * ダイアログ表示可否フラグのみ。
     * 
     * @param arguments
     *            引数文字列。
     */
    @Override
    public void setArgument(String arguments) {

        // Only "false", in any letter case, turns the confirmation off; null or any other text
        // leaves it on.
        if (arguments != null && arguments.equalsIgnoreCase("false")) {
            resetIdEnabled = false;
        }
    }

    @Override
    public void execute() {

        // 確認ダイアログ
        if (resetIdEnabled
            && ErrorReporter.showConfirmDialog("app", "ask_reset_id.message") != 0) {

            // Any dialog result other than 0 cancels before beginUpdate, so nothing needs to be
            // ended.
            return;
        }

        AppContext.applicationContext.beginUpdate();

        // The flag is appended after a "%". For example, a command name X with the dialog enabled
        // gives "X%true".
        final String newArguments = "%" + Boolean.toString(resetIdEnabled);
        executeCommand(getResetIdCommandName() + newArguments);

        // In headless mode the view refresh, view recreation and auto-save are all skipped.
        if (!AppContext.isHeadless()) {

            Project project = AppContext.projectManager.getCurrentProject();

            AppContext.viewManager.refresh(project);

            // The cache is cleared after the refresh and before the views are rebuilt.
            AppContext.viewCache.clear();

            // Viewの作成。
            CreateViewSeqCommand createViewCommand = new CreateViewSeqCommand();
            createViewCommand.setProject(project);
            executeCommand(createViewCommand);

            // 自動保存を行う
            AutoSavePrjSeqCommand autoSaveCommand = new AutoSavePrjSeqCommand();
            if (autoSaveCommand.shouldAutoSave()) {
                executeCommand(autoSaveCommand);
            }
        }
        // Pairs with beginUpdate and is reached on both the headless and the UI path.
        AppContext.applicationContext.endUpdate();
    }

    /**
     * IDリセットコマンドの名前を返します。
     * システムプロパティ「jude.reset_id_command」に設定した値を返します。
     * 例外発生時はnullを返します。
     * @return　IDリセットコマンドの名前
     */
    protected String getResetIdCommandName() {

        // Stays null when reading the setting throws one of the two caught exceptions; the error
        // is only logged.
        String cmd = null;

        try {
            cmd = SystemSettings.getInstance().getString("jude.reset_id_command");
        } catch (IllegalArgumentException e) {
            // 発生した例外は握りつぶす。
            logger.error("error has occurred.", e);
        } catch (SecurityException e) {
            // 発生した例外は握りつぶす。
            logger.error("error has occurred.", e);
        }

        return cmd;
    }
}
