/*
 * Network server login whose only addition, setUser, forwards to ServerClient.setUserName, where
 * null marks an ended session.
 */
package JP.co.obnevio.caddies.jomt.server;

/**
 * ネットワーク上の共同開発サーバへのログイン。
 */
public class RemoteServer extends ServerClient {

    public RemoteServer(ServerConnection connection, String user, String sessionKey) {
        super(connection, user, sessionKey);
    }

    /**
     * @param user ログインしている利用者。セッションが切れたら null
     */
    public void setUser(String user) {
        setUserName(user);
    }
}
