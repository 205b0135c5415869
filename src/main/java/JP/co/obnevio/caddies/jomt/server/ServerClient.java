package JP.co.obnevio.caddies.jomt.server;

import java.rmi.RemoteException;

import unnamed.BackupFailedException;
import unnamed.BackupRebootRequiredException;
import unnamed.LockType;

/**
 * 利用者を管理するサーバにログインしている利用者のクライアント。セッションのキーで呼び出す。
 */
public class ServerClient {

    private final ServerConnection connection;

    private String userName;

    private String sessionKey;

    /**
     * @param connection サーバへの接続
     * @param userName ログインした利用者
     * @param sessionKey ログインで得たセッションのキー
     */
    public ServerClient(ServerConnection connection, String userName, String sessionKey) {
        this.connection = connection;
        this.userName = userName;
        this.sessionKey = sessionKey;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * @param sessionKey セッションのキー。セッションが切れたら null
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * サーバからログアウトする。
     * @throws Exception 通信に失敗したとき
     */
    public void logout() throws Exception {
        connection.logout(sessionKey);
    }

    /**
     * サーバのセッションを閉じる (キーを捨てる)。
     */
    public void closeSession() {
        sessionKey = null;
    }

    /**
     * サーバのデータをバックアップさせる。
     */
    public void backup() throws BackupFailedException, BackupRebootRequiredException, RemoteException {
        connection.backup(sessionKey);
    }

    /**
     * @return サーバが定めるロックの種類
     */
    public LockType[] getLockTypes() throws RemoteException {
        return connection.getLockTypes(sessionKey);
    }
}
