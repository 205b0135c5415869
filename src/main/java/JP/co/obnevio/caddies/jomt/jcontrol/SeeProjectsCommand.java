/*
 * Fetches the projects on a server that a given user belongs to. execute builds the server URL
 * from host, port and secure flag, asks the server for all projects with the user name and encoded
 * password, then passes them through filterProjects. Any Throwable is stored in error instead of
 * being thrown, and finish runs in every case. The filter asks the server for its entries, for
 * each project's items and for each member, and those helpers show their own messages on failure.
 * Callers read getProjects and getError after the run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.server.ServerConnection;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.jomt.server.ServerUrls;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;

import unnamed.LockableItem;
import unnamed.MemberRef;
import unnamed.NoSuchMemberException;
import unnamed.NoSuchProjectException;
import unnamed.PackageNode;
import unnamed.ServerEntry;
import unnamed.ServerFaultException;
import unnamed.ServerMember;

/**
 * サーバメンバーに該当するプロジェクトのリストを提供するコマンド。
 *
 */
public class SeeProjectsCommand extends ServerLongCommand {

    /**
     * Holds the last failure from execute or fetchServerEntries. It stays null when nothing failed
     * and is not cleared when execute starts.
     */
    private Throwable error = null;
    /**
     * Null after a failed fetch and also when no project matches the user, since filterProjects
     * returns null for an empty result.
     */
    private PackageNode[] projects = null;
    private String serverHost = null;
    private String serverPort = null;
    private boolean secure = false;
    private String userName = null;
    private String password = null;

    /**
     * 実行中に発生したエラーを取得します。
     *
     * @return エラー
     *
     */
    public Throwable getError() {
        return error;
    }

    /**
     * プロジェクトを取得します。
     *
     * @return プロジェクト
     *
     */
    public PackageNode[] getProjects() {
        return projects;
    }

    /**
     * コンストラクタ。
     *
     * @param serverHost サーバホスト
     * @param serverPort サーバホストポート
     * @param secure 暗号化するか否か
     * @param userName　ユーザー
     * @param password パスワード
     *
     */
    public SeeProjectsCommand(String serverHost, String serverPort, boolean secure, String userName, String password) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.secure = secure;
        this.userName = userName;
        this.password = password;
    }

    /**
     * コマンドを実行します。
     *
     */
    @Override
    public void execute() {
        ServerConnection conn;
        try {
            String url = ServerUrls.buildUrl(secure, serverHost, serverPort);
            conn = new ServerConnection(url);
            // Cleared before the fetch so that a failure leaves no earlier list behind.
            projects = null;

            try {
                projects = conn.getProjects(userName,
                        ByteStringCodec.encode(password.getBytes(StandardCharsets.UTF_8)));
            } catch (Throwable e) {
                error = e;
                // Returning here still runs the finally block, so finish is called on every path.
                return;
            }

            // メンバーに該当するプロジェクトのみ返す
            projects = filterProjects(userName, projects);

        } catch (Throwable e) {
            error = e;
            return;

        } finally {
            super.finish();
        }
    }

    /**
     * メンバーに該当するプロジェクトのみ返します。
     *
     * @param userId ユーザーID
     * @param prjNodes プロジェクトノード
     *
     * @return メンバーに該当するプロジェクト
     */
    public PackageNode[] filterProjects(String userId, PackageNode[] prjNodes) {
        // A project is kept when the item named like the project lists the user among its members.
        // The user can appear directly as a member id, or through a server entry whose name equals
        // the member id and whose member ids include the user. Each check is a separate server
        // call through the helpers below.
        int i, j, k;
        PackageNode[] filteredPrjNodes;
        ArrayList arry = new ArrayList();
        ServerEntry entry;
        ServerMember user;

        // サーバ側のロールリストを取得
        ServerEntry[] entries = this.fetchServerEntries();
        // When the entries cannot be fetched the whole result is null; fetchServerEntries has
        // already shown a warning and set error.
        if (entries == null) {
            return null;
        }
        for (i = 0; i < prjNodes.length; i++) {
            // プロジェクト に対するロールを持つか否かフラグ
            boolean flg = false;
            // パッケージからアイテムを取得
            LockableItem[] items = this.fetchProjectItems(prjNodes[i]);
            // A project whose items cannot be fetched is skipped, and the filter goes on with the
            // rest.
            if (items == null) {
                continue;
            }
            // アイテムから値を取得
            Object item = this.findItemByName(prjNodes[i].getName(), items);
            MemberRef[] list = null;
            if (item instanceof LockableItem) {
                list = ((LockableItem) item).getMembers();
            } else {
                // 該当アイテムが無い場合は空のリスト
                list = new MemberRef[0];
            }
            if (list != null) {
                // プロジェクトに対するロールリストを取得・検査
                for (j = 0; j < list.length; j++) {
                    String memberId = list[j].getId();
                    entry = this.findEntryByName(memberId, entries);
                    // A member id that names a server entry is expanded to that entry's member
                    // ids; any other id is looked up as a member itself.
                    if (entry != null) {
                        // ロール
                        String[] members = entry.getMemberIds();
                        // ロールに対するユーザリストを取得・検査
                        for (k = 0; k < members.length; k++) {
                            user = this.fetchMemberById(members[k]);
                            if (user != null) {
                                // Members are matched by user name against userId; a member that
                                // cannot be fetched is skipped.
                                if (user.getUserName().equals(userId)) {
                                    // ロールに該当ユーザ発見
                                    flg = true;
                                    // This break leaves only the entry's member loop. The outer
                                    // member loop keeps going but cannot clear flg.
                                    break;
                                }
                            }
                        }
                    } else {
                        user = this.fetchMemberById(memberId);
                        if (user != null) {
                            if (user.getUserName().equals(userId)) {
                                // 該当ユーザ発見
                                flg = true;
                                // Here the break leaves the project's member loop directly.
                                break;
                            }
                        }
                    }
                }
            }
            // 有効なプロジェクトリストに加える
            if (flg == true) {
                arry.add(prjNodes[i]);
            }
        }
        // An empty result is returned as null rather than as an empty array.
        if (arry.size() == 0)
            return null;
        filteredPrjNodes = (PackageNode[]) arry.toArray(new PackageNode[arry.size()]);
        return filteredPrjNodes;
    }

    /**
     * サーバエントリを返します。
     *
     * @return サーバエントリ
     *
     */
    private ServerEntry[] fetchServerEntries() {
        // サーバ側のエントリーリストを取得
        ServerConnection conn = null;
        // Each helper opens its own ServerConnection from the stored host, port and secure flag.
        String url = ServerUrls.buildUrl(secure, serverHost, serverPort);
        conn = new ServerConnection(url);
        try {
            return conn.getServerEntries();
        } catch (ServerFaultException e) {
            String faultInfo = e.getFaultReason();
            // The fault code is the text after the first space. For example, a reason of "E
            // OUT_OF_MEMORY" gives "OUT_OF_MEMORY" and the reboot-for-memory warning. A reason
            // with no space, or with any other code, gets the generic reboot warning.
            if (faultInfo.indexOf(" ") != -1) {
                faultInfo = faultInfo.substring(faultInfo.indexOf(" ") + 1, faultInfo.length());
                if (faultInfo.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (faultInfo.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");
                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
            error = e;
            return null;
        } catch (RemoteException e) {
            String faultInfo = e.getMessage();
            // Remote failures parse the message the same way, and only NO_SESSION gets its own
            // message.
            if (faultInfo.indexOf(" ") != -1) {
                faultInfo = faultInfo.substring(faultInfo.indexOf(" ") + 1, faultInfo.length());
                if (faultInfo.equals("NO_SESSION")) {
                    ErrorReporter.showMessage("app", "cannot_connect.message");
                } else {
                    ErrorReporter.showMessage("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showMessage("app", "fail_to_connect.message");
            }
            error = e;
            return null;
        }
    }

    /**
     * サーバから指定したパッケージの詳細情報を返します。
     *
     * @param pkgNd パッケージノード
     *
     * @return 一覧情報
     *
     */
    private LockableItem[] fetchProjectItems(PackageNode pkgNd) {
        ServerConnection conn = null;
        String url = ServerUrls.buildUrl(secure, serverHost, serverPort);
        conn = new ServerConnection(url);
        try {
            return conn.getItems(pkgNd);
        } catch (NoSuchProjectException e) {
            ErrorReporter.showMessage("app", "NO such Project");
            return null;
        } catch (RemoteException e) {
            String faultInfo = e.getMessage();
            if (faultInfo.indexOf(" ") != -1) {
                faultInfo = faultInfo.substring(faultInfo.indexOf(" ") + 1, faultInfo.length());
                if (faultInfo.equals("NO_SESSION")) {
                    ErrorReporter.showMessage("app", "cannot_connect.message");
                } else {
                    ErrorReporter.showMessage("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showMessage("app", "fail_to_connect.message");
            }
            return null;
        }
    }

    /**
     * entriesからkeyと対応するServerEntryを返す.
     *
     * @param key key
     * @param entries エントリー
     *
     * @return 対応するServerEntry
     *
     */
    private ServerEntry findEntryByName(String key, ServerEntry[] entries) {
        // Returns the first entry whose name equals key, or null when none does.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getName().equals(key)) {
                return entries[i];
            }
        }
        return null;
    }

    /**
     * サーバー側のユーザーIDをキーとしてユーザーを取得します。
     *
     * @param userId ユーザーID
     *
     * @return ServerMember
     *
     */
    private ServerMember fetchMemberById(String userId) {
        // Called once per member checked, so a server that keeps failing can show one message per
        // call. Either failure returns null.
        ServerConnection conn = null;
        ServerMember member = null;
        String url = ServerUrls.buildUrl(secure, serverHost, serverPort);
        conn = new ServerConnection(url);
        try {
            member = conn.getMember(userId);
        } catch (NoSuchMemberException e) {
            ErrorReporter.showMessage("app", "no_such_member_id.message");
        } catch (RemoteException e) {
            String faultInfo = e.getMessage();
            if (faultInfo.indexOf(" ") != -1) {
                faultInfo = faultInfo.substring(faultInfo.indexOf(" ") + 1, faultInfo.length());
                if (faultInfo.equals("NO_SESSION")) {
                    ErrorReporter.showMessage("app", "cannot_connect.message");
                } else {
                    ErrorReporter.showMessage("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showMessage("app", "fail_to_connect.message");
            }
        }
        return member;
    }

    /**
     * itemsから名前がitemNameのアイテムを返す.
     *
     * @param itemName アイテムの名前
     * @param items アイテム
     *
     * @return 該当するアイテム。無ければ null
     *
     */
    private Object findItemByName(String itemName, LockableItem[] items) {
        // Returns the first item whose name equals itemName. The result is typed Object, so the
        // caller checks its type.
        for (int i = 0; i < items.length; i++) {
            if (items[i].getName().equals(itemName)) {
                return items[i];
            }
        }
        return null;
    }

}
