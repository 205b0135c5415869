/*
 * Removes a group by name through the server's admin client, storing any failure for getError()
 * instead of throwing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.ServerEntry;

/**
 * システム管理 (管理者接続) でグループ (エントリ) をサーバから削除する。失敗は {@link #getError()} で返す。
 */
public class RemoveGroupWSCommand extends ServerLongCommand {

    private final ServerEntry group;

    private Throwable error = null;

    /**
     * @param group 削除するグループ (エントリ)
     */
    public RemoveGroupWSCommand(ServerEntry group) {
        this.group = group;
    }

    /**
     * @return 実行中に発生したエラー。成功したときは null
     */
    public Throwable getError() {
        return error;
    }

    @Override
    public void execute() {
        try {
            AppContext.serverManager.adminClient.removeGroup(group.getName());
        } catch (Throwable e) {
            error = e;
            setStatus(FAILED);
        } finally {
            // finish() is called on success and on failure alike.
            finish();
        }
    }
}
