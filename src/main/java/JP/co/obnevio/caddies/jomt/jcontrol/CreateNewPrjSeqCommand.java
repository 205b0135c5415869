/*
 * Replaces the open project with a newly created one, after ending any server sessions and dealing
 * with unsaved work. execute first logs out a user client and then an admin client, if either is
 * present, and asks for confirmation before each. If a project is open, it then offers to save it
 * through SavePrjSeqCommand and closes it. Last, it runs the command built by createNewPrjCommand.
 * A non-zero answer to a logout dialog, a cancel on the save dialog, or a failed save ends execute
 * before a new project is made.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *
 * プロジェクトを新規作成するためのSequence Command。
 *
 */
public class CreateNewPrjSeqCommand extends BaseCommand {
    /**
     * These five options are copied onto the CreateNewPrjCommand in createNewPrjCommand, so they
     * must be set before execute runs; the defaults here apply when no setter is called.
     */
    private String projectName = "";
    private boolean addDefaultDiagram = true;
    private boolean createSubPackage = true;
    private boolean createDefaultDiagram = true;
    private boolean openProjectAfterCreate = false;


    /**
     * {@inheritDoc}
     *
     * <p>
     * 以下のコマンドを順次実行する。<br>
     * (1) プロジェクトを保存するか確認する (ask_save)<br>
     * (2) CloseCommandを実行する<br>
     * (3) NewPrjCommandを実行する<br>
     *
     * <ul>
     * <li>ログイン中の場合はログアウトする
     * </ul>
     */
    @Override
    public void execute() {
        try {
            // サーバと通信してユーザを管理している場合
            if(AppContext.serverManager.client != null){

                // ログアウトするかを確認する
                int result = ErrorReporter.showConfirmDialog("app", "ask_logout.message");
                // Only an answer of 0 continues; any other answer leaves the session, the open
                // project and everything else untouched.
                if(result != 0) return;

                // ログアウト
                AppContext.serverManager.client.logout();
                // JOMTサーバのセッションを閉じる
                AppContext.serverManager.client.closeSession();
                // ログイン状態をリセット
                AppContext.applicationContext.setConnectionInfo(
                		false, "", "", "", false);
                // The connection info and the client reference are cleared only after logout and
                // closeSession have been called. Later code that checks client for null then sees
                // no session.
                AppContext.serverManager.setClient( (
                        JP.co.obnevio.caddies.jomt.server.ServerClient) null);
                AppContext.serverManager.loggedIn = false;
            }

            // サーバにログインしていて管理用ツールを使用中の場合
            if(AppContext.serverManager.adminClient != null){
                // The admin check runs after the user logout, so when both clients are present the
                // user confirms each logout separately. Refusing this one still leaves the earlier
                // user logout in effect.
                int result = ErrorReporter.showConfirmDialog("app", "admin_logout.message");
                if(result != 0) return;

                // ログアウト
                AppContext.serverManager.adminClient.logout();
                AppContext.applicationContext.setConnectionInfo(
                		false, "", "", "", false);
                AppContext.serverManager.setAdminClient((
                        JP.co.obnevio.caddies.jomt.server.AdminClient)null);

            }

            Project prj = AppContext.projectManager.getCurrentProject();

            // The save prompt appears only when the document is modified and read-only mode is
            // off; otherwise the project goes straight to closing.
            if(prj != null) {
                // 未保存の場合
                if(prj.doc.isModified() &&
                		! SystemSettings.isReadOnlyMode()){

                    // 0 saves first, 2 cancels the whole command, and any other answer goes on to
                    // close the project without saving.
                    int choice = ErrorReporter.showYesNoCancelDialog("app", "ask_save_file.message");
                    // save コマンド
                    if(choice == 0) {

                        SavePrjSeqCommand c = new SavePrjSeqCommand();
                        // The save runs without its own progress bar, inside this sequence.
                        c.setUseProgressBar(false);
                        // If the save does not succeed, execute returns, so the project stays open
                        // and no new project is created.
                        executeCommand(c);
                        // 保存が成功したのかどうか確認している
                        if(! c.isSucceeded()) return;

                    } else if(choice == 2) {
                        // 処理を抜ける
                        return;
                    }
                }

                // close コマンド
                ClosePrjCommand c = this.createCloseCommand();
                // The close command is given the exact project read above, not whatever is current
                // when it runs.
                c.setProject(prj);
                executeCommand(c);
            }

            // The new-project command is built only after any close. It therefore carries the
            // option fields as they stand at this point.
            BaseCommand c = this.createNewPrjCommand();
            executeCommand(c);

        } catch(Exception e) {
            // Any exception from logout, save, close or creation is reported here, and no later
            // step runs.
            ErrorReporter.showException(e);
        }
    }

    /**
     * This is a protected factory, so a subclass can supply a different close command; execute
     * always calls setProject on the result.
     */
    protected ClosePrjCommand createCloseCommand() {
        return new ClosePrjCommand();
    }

    /**
     * This builds a CreateNewPrjCommand that carries the name and all four boolean options of this
     * sequence.
     */
    protected BaseCommand createNewPrjCommand() {
        CreateNewPrjCommand c = new CreateNewPrjCommand();
        c.setProjectName(this.projectName);
        c.setOpenProjectAfterCreate(this.openProjectAfterCreate);
        c.setCreateSubPackage(this.createSubPackage);
        c.setCreateDefaultDiagram(this.createDefaultDiagram);
        c.setAddDefaultDiagram(this.addDefaultDiagram);
        return c;
    }

    public void setAddDefaultDiagram(boolean b) {
        this.addDefaultDiagram = b;
    }

    public void setProjectName(String name) {
        this.projectName = name;
    }

    public void setCreateSubPackage(boolean b) {
        this.createSubPackage = b;
    }

    public void setCreateDefaultDiagram(boolean b) {
        this.createDefaultDiagram = b;
    }

    public void setOpenProjectAfterCreate(boolean b) {
        this.openProjectAfterCreate = b;
    }
}
