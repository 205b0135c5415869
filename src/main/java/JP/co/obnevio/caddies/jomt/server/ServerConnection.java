package JP.co.obnevio.caddies.jomt.server;

import java.rmi.RemoteException;

import unnamed.BackupFailedException;
import unnamed.BackupRebootRequiredException;
import unnamed.GroupDeletedException;
import unnamed.Lock;
import unnamed.LockType;
import unnamed.LockableItem;
import unnamed.NoSuchMemberException;
import unnamed.NoSuchProjectException;
import unnamed.PackageNode;
import unnamed.SameProjectException;
import unnamed.ServerEntry;
import unnamed.ServerFaultException;
import unnamed.ServerMember;

/**
 * URL で指定した共同開発サーバへの接続。呼び出しをサーバに送り、答えを返す。
 * 接続できないとき、セッションが無効なときは RemoteException (理由は "&lt;発生元&gt; NO_SESSION" の形)。
 */
public class ServerConnection {

    private final String url;

    /**
     * @param url サーバの URL ({@link ServerUrls#buildUrl})
     */
    public ServerConnection(String url) {
        this.url = url;
    }

    /**
     * @param sessionKey 終えるセッションのキー
     * @throws RemoteException 接続できないとき
     */
    public void logout(String sessionKey) throws RemoteException {
        server().logout(sessionKey);
    }

    /**
     * @param userName ログイン名
     * @param password 符号化したパスワード
     * @return サーバ上のすべてのプロジェクト
     * @throws RemoteException 接続できないか、名前かパスワードが違うとき
     */
    public PackageNode[] getProjects(String userName, String password) throws RemoteException {
        return server().getProjects(userName, password);
    }

    /**
     * @return サーバのエントリ (ロール)
     */
    public ServerEntry[] getServerEntries() throws ServerFaultException, RemoteException {
        return server().getServerEntries();
    }

    /**
     * @param project プロジェクト
     * @return プロジェクトのロックできるアイテム
     */
    public LockableItem[] getItems(PackageNode project) throws NoSuchProjectException, RemoteException {
        return server().getItems(project.getName());
    }

    /**
     * @param id 利用者の ID
     * @return 利用者
     */
    public ServerMember getMember(String id) throws NoSuchMemberException, RemoteException {
        return server().getMember(id);
    }

    /**
     * @param sessionKey セッションのキー
     * @return サーバが定めるロックの種類
     */
    public LockType[] getLockTypes(String sessionKey) throws RemoteException {
        return server().getLockTypes(sessionKey);
    }

    /**
     * アイテムのロックを変える。
     *
     * @param sessionKey セッションのキー
     * @param project プロジェクト
     * @param paths アイテムのパス
     * @param locks paths[i] の新しいロック。null なら解除
     */
    public void setLocks(String sessionKey, PackageNode project, String[] paths, Lock[] locks)
            throws NoSuchProjectException, RemoteException {
        server().setLocks(sessionKey, project.getName(), paths, locks);
    }

    /**
     * サーバのデータをバックアップさせる。
     *
     * @param sessionKey セッションのキー
     */
    public void backup(String sessionKey)
            throws BackupFailedException, BackupRebootRequiredException, RemoteException {
        server().backup(sessionKey);
    }

    /**
     * @param sessionKey セッションのキー
     * @return サーバ上のすべてのプロジェクトの名前
     */
    public String[] getProjectNames(String sessionKey) throws RemoteException {
        return server().getProjectNames(sessionKey);
    }

    /**
     * @param sessionKey セッションのキー
     * @return サーバの利用者
     */
    public ServerMember[] getMembers(String sessionKey) throws RemoteException {
        return server().getMembers(sessionKey);
    }

    /**
     * 利用者を削除する。グループとプロジェクトからも外す。
     *
     * @param sessionKey セッションのキー
     * @param userName 利用者のログイン名
     */
    public void removeMember(String sessionKey, String userName) throws NoSuchMemberException, RemoteException {
        server().removeMember(sessionKey, userName);
    }

    /**
     * グループ (エントリ) を削除する。
     *
     * @param sessionKey セッションのキー
     * @param name グループの名前
     */
    public void removeEntry(String sessionKey, String name) throws GroupDeletedException, RemoteException {
        server().removeEntry(sessionKey, name);
    }

    /**
     * プロジェクトを加える。
     *
     * @param sessionKey セッションのキー
     * @param name プロジェクトの名前
     * @param userName 参加させる利用者のログイン名
     * @param packagePaths パッケージのパス
     */
    public void addProject(String sessionKey, String name, String userName, String[] packagePaths)
            throws SameProjectException, NoSuchMemberException, RemoteException {
        server().addProject(sessionKey, name, userName, packagePaths);
    }

    private CollaborationServer server() throws RemoteException {
        return CollaborationServer.at(url);
    }
}
