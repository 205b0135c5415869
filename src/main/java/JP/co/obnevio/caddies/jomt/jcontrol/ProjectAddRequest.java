/*
 * Sends the project name, a user name and the package paths of the current store to the server
 * through the admin client. Any Throwable is kept for getError and marks the command FAILED.
 * finish runs in every case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * システム管理 (管理者接続) で現在のプロジェクトをサーバに加える。サーバでは利用者が参加する
 * プロジェクトになり、そのパッケージがロックできるアイテムになる。失敗は {@link #getError()} で返す。
 */
public class ProjectAddRequest extends ServerLongCommand {

    private String projectName;

    private String userName;

    private Throwable error = null;

    /**
     * @param projectName サーバ上のプロジェクトの名前
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @param userName プロジェクトに参加させる利用者のログイン名
     */
    public void setUserName(String userName) {
        this.userName = userName;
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
            JomtEntityStore doc = AppContext.projectManager.getCurrentStore();
            List paths = new ArrayList();
            // Packages without a namespace are skipped. Each other package becomes the project
            // name, then "::", then its full name without the root. For example, project P with
            // package a::b gives P::a::b.
            for (Iterator it = doc.getPackageList().iterator(); it.hasNext();) {
                UPackage pkg = (UPackage) it.next();
                if (pkg.getNamespace() != null) {
                    paths.add(projectName + "::" + pkg.getFullNameWithoutRoot("::"));
                }
            }
            AppContext.serverManager.adminClient.addProject(projectName, userName,
                (String[]) paths.toArray(new String[paths.size()]));
        } catch (Throwable e) {
            error = e;
            setStatus(FAILED);
        } finally {
            // finish sits in finally, so the long command is ended even when reading the store or
            // calling the server throws.
            finish();
        }
    }
}
