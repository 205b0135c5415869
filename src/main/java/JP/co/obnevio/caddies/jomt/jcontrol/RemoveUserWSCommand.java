/*
 * Removes a user by user name through the server's admin client, storing any failure for
 * getError() instead of throwing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.ServerMember;

/**
 * システム管理 (管理者接続) で利用者をサーバから削除する。失敗は {@link #getError()} で返す。
 */
public class RemoveUserWSCommand extends ServerLongCommand {

    private final ServerMember user;

    private Throwable error = null;

    /**
     * @param user 削除する利用者
     */
    public RemoveUserWSCommand(ServerMember user) {
        this.user = user;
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
            AppContext.serverManager.adminClient.removeUser(user.getUserName());
        } catch (Throwable e) {
            error = e;
            setStatus(FAILED);
        } finally {
            // finish() is called on success and on failure alike.
            finish();
        }
    }
}
