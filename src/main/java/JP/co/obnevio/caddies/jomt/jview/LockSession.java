/*
 * Holds one project on the lock server together with the logged-in client, and reads the project's
 * lockable items once in the constructor. The items, the project and the editable flag stay fixed
 * for the life of the session. applyLocks turns the selected items into paths and sends them with
 * the new locks under the client's session key. Failures are reported through ErrorReporter
 * instead of being thrown.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.server.ServerClient;

import java.rmi.RemoteException;

import unnamed.Lock;
import unnamed.LockableItem;
import unnamed.NoSuchProjectException;
import unnamed.PackageNode;

/**
 * ロックダイアログで扱う、サーバ上の 1 つのプロジェクトのロック。
 * ログインしている利用者として、プロジェクトのアイテムを読み、ロックの変更をサーバに送る。
 */
public class LockSession {

    private final ServerClient client;

    private final PackageNode project;

    private final LockableItem[] items;

    private final boolean editable;

    /**
     * プロジェクトのアイテムをサーバから読む。
     *
     * @param client ログインしている利用者のクライアント
     * @param project プロジェクト
     * @param editable 他の利用者のロックも変えられるなら true
     */
    public LockSession(ServerClient client, PackageNode project, boolean editable)
            throws NoSuchProjectException, RemoteException {
        this.client = client;
        this.project = project;
        this.editable = editable;
        // The items are read once here, and getLockItems returns this same array. Server-side
        // changes are not seen until a new session is made. A failed read propagates out of the
        // constructor.
        this.items = client.getConnection().getItems(project);
    }

    public LockableItem[] getLockItems() {
        return items;
    }

    public PackageNode getRootPackage() {
        return project;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getUserName() {
        return client.getUserName();
    }

    /**
     * ロックの変更をサーバに送る。
     *
     * @param targets 変えるアイテム (LockableItem)
     * @param locks targets[i] の新しいロック。null なら解除
     * @return サーバが受け付けたら true。失敗は知らせて false
     */
    public boolean applyLocks(Object[] targets, Lock[] locks) {
        // Each target must be a LockableItem, or the cast throws ClassCastException. paths[i]
        // pairs with locks[i], which is passed on unchanged.
        String[] paths = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            paths[i] = ((LockableItem) targets[i]).getPath();
        }
        try {
            client.getConnection().setLocks(client.getSessionKey(), project, paths, locks);
            return true;
        } catch (NoSuchProjectException e) {
            ErrorReporter.showException(e);
        } catch (RemoteException e) {
            ErrorReporter.showError("app", "fail_to_connect.message");
        }
        return false;
    }
}
