/*
 * Local server login that extends ServerClient with a stored password; setPassword replaces it,
 * and null marks an ended session.
 */
package JP.co.obnevio.caddies.jomt.server;

/**
 * この計算機で動く共同開発サーバへのログイン。利用者名とパスワードを持つ。
 */
public class LocalServer extends ServerClient {

    private String password;

    public LocalServer(ServerConnection connection, String userName, String password, String sessionKey) {
        super(connection, userName, sessionKey);
        this.password = password;
    }

    /**
     * @param password パスワード。セッションが切れたら null
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
