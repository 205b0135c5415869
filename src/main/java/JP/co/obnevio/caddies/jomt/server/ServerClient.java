/*
 * Holds a server connection, a user name and a session key, and implements AdminClient by
 * forwarding each remote call to ServerConnection along with the stored key. Because the key is
 * read fresh on every call, setSessionKey and closeSession change what later calls send. getGroups
 * is the only remote call here that sends no key. LocalServer and RemoteServer extend this class
 * with login-specific setters.
 */
package JP.co.obnevio.caddies.jomt.server;

import java.rmi.RemoteException;

import unnamed.BackupFailedException;
import unnamed.BackupRebootRequiredException;
import unnamed.LockType;
import unnamed.ServerEntry;
import unnamed.ServerFaultException;
import unnamed.ServerMember;

/**
 * 利用者を管理するサーバにログインしている利用者のクライアント。セッションのキーで呼び出す。
 * 管理者としてログインしたものは管理用ツールのクライアントとしても使う。
 */
public class ServerClient implements AdminClient {

    private final ServerConnection connection;

    private String userName;

    /**
     * Read at each call, not captured; after closeSession or setSessionKey(null) it is null and is
     * passed to the connection as null.
     */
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
        // Leaves sessionKey set; clearing it is a separate step done by closeSession.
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

    public String[] getProjectNames() throws RemoteException {
        return connection.getProjectNames(sessionKey);
    }

    public ServerEntry[] getGroups() throws ServerFaultException, RemoteException {
        // Unlike the other remote calls, this one goes out without the session key.
        return connection.getServerEntries();
    }

    public ServerMember[] getUsers() throws RemoteException {
        return connection.getMembers(sessionKey);
    }

    public void removeUser(String userName) throws Exception {
        connection.removeMember(sessionKey, userName);
    }

    public void removeGroup(String name) throws Exception {
        connection.removeEntry(sessionKey, name);
    }

    /**
     * The userName argument is the member to add to the project, not this client's own userName
     * field.
     */
    public void addProject(String projectName, String userName, String[] packagePaths) throws Exception {
        connection.addProject(sessionKey, projectName, userName, packagePaths);
    }

    /**
     * @return サーバが定めるロックの種類
     */
    public LockType[] getLockTypes() throws RemoteException {
        return connection.getLockTypes(sessionKey);
    }
}
