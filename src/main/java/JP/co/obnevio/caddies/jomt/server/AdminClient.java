package JP.co.obnevio.caddies.jomt.server;

import java.rmi.RemoteException;

import unnamed.DatabaseException;
import unnamed.ServerEntry;
import unnamed.ServerFaultException;
import unnamed.ServerMember;

/**
 * サーバの管理用ツールのクライアント。
 */
public interface AdminClient {

    /**
     * サーバからログアウトする。
     * @throws Exception 通信に失敗したとき
     */
    void logout() throws Exception;

    /**
     * @param sessionKey セッションのキー。セッションが切れたら null
     */
    void setSessionKey(String sessionKey);

    /**
     * @return サーバ上のすべてのプロジェクトの名前
     */
    String[] getProjectNames() throws ServerFaultException, DatabaseException, RemoteException;

    /**
     * @return サーバのグループ (エントリ)
     */
    ServerEntry[] getGroups() throws ServerFaultException, RemoteException;

    /**
     * @return サーバの利用者
     */
    ServerMember[] getUsers() throws ServerFaultException, RemoteException;

    /**
     * サーバのデータをバックアップさせる。
     */
    void backup() throws DatabaseException, ServerFaultException, RemoteException;

    /**
     * 利用者を削除する。
     * @param userName 利用者のログイン名
     * @throws Exception 利用者がすでに無い (NoSuchMemberException) か、サーバが失敗したとき
     */
    void removeUser(String userName) throws Exception;

    /**
     * グループ (エントリ) を削除する。
     * @param name グループの名前
     * @throws Exception グループがすでに無い (GroupDeletedException) か、サーバが失敗したとき
     */
    void removeGroup(String name) throws Exception;

    /**
     * プロジェクトをサーバに加える。
     * @param projectName サーバ上のプロジェクトの名前
     * @param userName プロジェクトに参加させる利用者のログイン名
     * @param packagePaths プロジェクトのパッケージのパス ("プロジェクト名::パッケージ::…")
     * @throws Exception 同じ名前のプロジェクトがある (SameProjectException) か、サーバが失敗したとき
     */
    void addProject(String projectName, String userName, String[] packagePaths) throws Exception;
}
