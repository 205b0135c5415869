/*
 * Runs each command through one shared instance. When a current project store exists, no
 * transaction is already open and the command does not manage its own, a transaction is opened
 * around perform. A thrown exception or any status other than SUCCEEDED aborts whatever
 * transaction was left open during the call, and success commits only the transaction begun here.
 * A transaction the caller had open beforehand is never committed or aborted.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * コマンドをトランザクションとともに実行するクラス。<br>
 * 自分でトランザクションを開始しないコマンド (useTransaction が false) には、
 * 現在のプロジェクトのストアでトランザクションを開始して渡し、成功すれば確定します。
 * 失敗 (例外、または状態 1) した場合は開いているトランザクションを中止してストアを元に戻し、
 * 例外を {@link ErrorReporter} で知らせます。
 */
public class CommandExecutor {

    private static final CommandExecutor instance = new CommandExecutor();

    private CommandExecutor() {
    }

    /**
     * インスタンスを返します。
     *
     * @return CommandExecutor
     */
    public static CommandExecutor getInstance() {
        return instance;
    }

    /**
     * コマンドを実行します。
     *
     * @param command コマンド
     */
    public void execute(BaseCommand command) {
        EntityStore store = getCurrentStore();
        // Recorded before perform so that cleanup can tell the caller's transaction apart from one
        // opened by the command. With no store, both flags are false and no transaction work
        // happens.
        boolean outerTransaction = store != null && store.isInTransaction();
        boolean ownTransaction = store != null && !outerTransaction && !command.isUseTransaction();
        if (ownTransaction) {
            store.beginTransaction();
        }
        try {
            command.perform();
        } catch (RuntimeException | Error e) {
            command.setStatus(BaseCommand.FAILED);
            abortLeftTransaction(store, outerTransaction);
            ErrorReporter.showException(e);
            return;
        }
        // A status that is not SUCCEEDED aborts the leftover transaction without showing an error
        // dialog.
        if (command.getStatus() != BaseCommand.SUCCEEDED) {
            abortLeftTransaction(store, outerTransaction);
            return;
        }
        // The command may already have committed or aborted this transaction itself, so commit
        // only if it is still open.
        if (ownTransaction && store.isInTransaction()) {
            try {
                store.commitTransaction();
            } catch (RuntimeException e) {
                command.setStatus(BaseCommand.FAILED);
                abortLeftTransaction(store, outerTransaction);
                ErrorReporter.showException(e);
            }
        }
    }

    /**
     * コマンドの実行中に開かれたまま残ったトランザクションを中止します。
     * 実行前から開いていた呼び出し側のトランザクションには触れません。
     */
    private static void abortLeftTransaction(EntityStore store, boolean outerTransaction) {
        if (store != null && !outerTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
    }

    /**
     * Returns null when there is no project manager or no current project, and execute then runs
     * the command with no transaction handling.
     */
    private static EntityStore getCurrentStore() {
        if (AppContext.projectManager == null) {
            return null;
        }
        Project project = AppContext.projectManager.getCurrentProject();
        return project != null ? project.doc : null;
    }
}
