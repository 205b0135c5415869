/*
 * Runs the administrator session. It first checks that an admin client exists, that no
 * collaboration project is open, and that any open project may be closed. It then loops, reloading
 * project names, groups and users from the server and showing them in an AdminDialog whose action
 * code picks the next step: adding a project, deleting a group or user, taking a backup, or
 * leaving. The handlers repeat one scheme, where the text after the first space of a fault reason
 * or RemoteException message picks the message shown, and a NO_SESSION reply drops the stored
 * admin client.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.AdminDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.server.AdminClient;

import java.awt.Frame;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DatabaseException;
import unnamed.DialogUtil;
import unnamed.GroupDeletedException;
import unnamed.NoSuchMemberException;
import unnamed.SameProjectException;
import unnamed.ServerEntry;
import unnamed.ServerFaultException;
import unnamed.ServerMember;
import unnamed.SwingFrameFacade;
import unnamed.TraceLog;

/**
 システム管理（管理者接続）の操作です。

 @see AdminDialog
 */
public class AdminCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(AdminCommand.class);
    /**
     * Filled by the three loaders on each pass of the dialog loop and handed to a new AdminDialog;
     * groups and users are stored sorted by name.
     */
    private String[] names = null;
    private ServerEntry[] groups = null;
    private ServerMember[] users = null;

    /**
     * Shared static trace that brackets the project open and close steps in addProject with begin
     * and end entries.
     */
    private static final TraceLog clientTrace = new TraceLog(logger);

    /**
     システム管理（管理者接続）を実行します。
     */
    @Override
    public void execute() {
        // An admin client must be present; otherwise the command ends with an error message.
        if (AppContext.serverManager.adminClient == null) {
            ErrorReporter.showError("app", "no_admin_login.message");
            return;
        }
        if (AppContext.Collaboration.projectOpen) {
            //コラボレーションプロジェクトを開いているときはだめ
            ErrorReporter.showError("app", "cannot_manage_project.message");
            return;
        }
        // すでにプロジェクトが開いている場合は閉じる
        if (AppContext.projectManager.getCurrentProject() != null) {
            int ret = ErrorReporter.showConfirmDialog("app", "confirm_manage_project_close.message");
            // Any answer other than 0 keeps the current project open and ends the command;
            // otherwise the project is closed before the dialog appears.
            if (ret != 0) {
                return;
            }

            ClosePrjSeqCommand cpc = new ClosePrjSeqCommand();
            executeCommand(cpc, 1);
        }

        // The main view's component must be a SwingFrameFacade. Its frame owns the dialog and it becomes
        // the default owner for other dialogs.
        Frame owner =
            ((SwingFrameFacade) AppContext.applicationContext.getMainFrame()
            .getComponent()).getFrame();
        DialogUtil.setDefaultOwner(AppContext.applicationContext.getMainFrame().getComponent());

        boolean isContinue = true;
        String previous = null;
        // Each pass rebuilds the dialog from fresh server data, so deletions and additions show on
        // the next pass. Only action 1, an addProject that returns false, or a failed loader ends
        // the loop.
        while (isContinue) {
            // Loader order matters for a dropped session: loadNames still returns true without a
            // client, but loadGroups then returns false, ending the command.
            if (!loadNames()) {
                return;
            }
            if (!loadGroups()) {
                return;
            }
            if (!loadUsers()) {
                return;
            }
            // previous is null on the first pass and afterwards holds the dialog's last selection
            // from the prior pass.
            AdminDialog ad =
                new AdminDialog(owner, names, groups, users, previous);
            ad.pack();
            ad.setLocationRelativeTo(owner);
            ad.setVisible(true);

            // Codes 9, 6 and 11 act and keep looping; any code not listed here just redisplays the
            // dialog with reloaded data.
            if (ad.getAction() == 1) {
                isContinue = false;
            } else if (ad.getAction() == 3) {
                // The loop continues only if the project was added; any failure in addProject ends
                // the session.
                isContinue = addProject(ad);
            } else if (ad.getAction() == 9) {
                deleteGroup(ad.getSelectedGroup());
            } else if (ad.getAction() == 6) {
                deleteUser(ad.getSelectedUser());
            } else if (ad.getAction() == 11) {
                backup();
            }
            previous = ad.getLastSelection();
        }

    }

    /**
     * Without a client it warns and still returns true, leaving names as it was, which is null on
     * the first pass.
     */
    private boolean loadNames() {
        try {
            if (AppContext.serverManager.adminClient != null) {
                names = AppContext.serverManager.adminClient.getProjectNames();
                return true;
            }
            ErrorReporter.showWarning("app", "cannot_connect.message");
            return true;

        } catch (ServerFaultException fe) {
            // The keyword is the text after the first space of the fault reason. A reason whose
            // remainder is OUT_OF_MEMORY selects the reboot-for-memory warning, and a reason with
            // no space always gives the generic reboot warning.
            String s = fe.getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");
                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
            return false;
        } catch (DatabaseException de) {
            ErrorReporter.showError("app", "db_error.message");
            // A database error ends the command with a fixed message.
            return false;
        } catch (RemoteException re) {
            String s = re.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    // A NO_SESSION reply clears the session key, marks the application
                    // disconnected and removes the admin client, so later checks for a client
                    // fail.
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
            return false;
        } catch (Throwable th) {
            ErrorReporter.showException(th);
            return false;
        }
    }

    /**
     * Returns false only on a server fault or RemoteException; without a client it warns, then
     * sorts whatever users already holds and returns true.
     */
    private boolean loadUsers() {
        try {
            if (AppContext.serverManager.adminClient != null) {
                users = AppContext.serverManager.adminClient.getUsers();
            } else {
                ErrorReporter.showWarning("app", "cannot_connect.message");
            }

        } catch (ServerFaultException fe) {
            String s = fe.getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");
                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
            return false;
        } catch (RemoteException re) {
            String s = re.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
            return false;
        }
        // 要素をソート
        ServerMember[] sorted = null;
        // Sorts by user name: the names are sorted, then each name is matched to the first user
        // carrying it. With duplicate names the first such user fills both slots; for example
        // users b1, a, b2 (names b, a, b) become a, b1, b1.
        if (users != null) {
            String[] sortedNames = new String[users.length];
            for (int i = 0; i < users.length; i++) {
                sortedNames[i] = users[i].getUserName();
            }
            java.util.Arrays.sort(sortedNames);
            sorted = new ServerMember[users.length];
            int index = 0;
            for (int i = 0; i < sortedNames.length; i++) {
                for (int j = 0; j < users.length; j++) {
                    if (sortedNames[i].equals(users[j].getUserName())) {
                        sorted[index++] = users[j];
                        break;
                    }
                }
            }
        }
        // A null server result stays null here.
        users = sorted;
        return true;
    }

    /**
     * Unlike loadNames, a missing client makes this return false, which ends the command.
     */
    private boolean loadGroups() {
        try {
            if (AppContext.serverManager.adminClient == null) {
                ErrorReporter.showWarning("app", "cannot_connect.message");
                return false;
            }
            groups = AppContext.serverManager.adminClient.getGroups();

        } catch (ServerFaultException fe) {
            String s = fe.getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");
                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
            return false;
        } catch (RemoteException re) {
            String s = re.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
            return false;
        }
        // Sort
        ServerEntry[] sorted = null;
        // Same name-matching sort as for users, keyed on getName.
        if (groups != null) {
            String[] sortedNames = new String[groups.length];
            for (int i = 0; i < groups.length; i++) {
                sortedNames[i] = groups[i].getName();
            }
            java.util.Arrays.sort(sortedNames);
            sorted = new ServerEntry[groups.length];
            int index = 0;
            for (int i = 0; i < sortedNames.length; i++) {
                for (int j = 0; j < groups.length; j++) {
                    if (sortedNames[i].equals(groups[j].getName())) {
                        sorted[index++] = groups[j];
                        break;
                    }
                }
            }
        }
        groups = sorted;
        return true;
    }

    /**
     * Adds a project to the server by opening its file locally in admin mode, sending a
     * ProjectAddRequest with the dialog's project and user names, then closing the project again.
     * Returns true only when the request reported no error. A missing projectInfo returns false at
     * once.
     */
    private boolean addProject(AdminDialog ad) {
        if (ad.projectInfo == null) {
            return false;
        }
        String prjName = ad.projectInfo.getProjectName();
        String prjUser = ad.projectInfo.getUserName();
        String prjFile = ad.projectInfo.getFilePath();

        OpenPrjWSCommand opc = null;
        clientTrace.begin("[client]OpenPrjCommand()");
        // Property-change handling is switched off only for the open and switched back on right
        // after it.
        AppContext.setIgnorePropertyChange(true);

        opc = new OpenPrjWSCommand();
        // The project file is the only argument. The project opens in admin mode without updating the
        // view or the recent files list.
        opc.setArgument(prjFile);
        opc.setAdminMode(true);
        opc.setUpdateView(false);
        opc.setAddToRecentFiles(false);

        executeCommand(opc, 1);

        clientTrace.end("[client]OpenPrjCommand()");
        AppContext.setIgnorePropertyChange(false);

        String vmExcept = null;
        String openprj = null;

        vmExcept = opc.getVmException();
        openprj = null;
        // Only an exact match on the OutOfMemoryError class name gets the memory message. Any
        // value other than that and the literal "" stops with the open-failure message, and only
        // "" reaches the add request.
        if (vmExcept.equals("java.lang.OutOfMemoryError")) {
            ErrorReporter.showError("app", "out_of_memory_error.message");
            return false;
        } else if (vmExcept.equals("")) {
        } else {
            ErrorReporter.showError("app", "tell_open_fail.message");
            return false;
        }

        // The request is sent while the admin-mode project is still open; its error is read back
        // afterwards with getError.
        ProjectAddRequest pc = new ProjectAddRequest();
        pc.setProjectName(prjName);
        pc.setUserName(prjUser);
        executeCommand(pc, 1);
        Throwable e = pc.getError();

        // The project is closed before the error is examined, so it is closed whether or not the
        // add succeeded.
        clientTrace.begin("[client]ClosePrjSeqCommand()");
        ClosePrjSeqCommand cpc = new ClosePrjSeqCommand();
        executeCommand(cpc, 1);
        clientTrace.end("[client]ClosePrjSeqCommand()");

        // Matches only a plain Exception whose toString is exactly that text, since a subclass
        // would put its own class name first.
        if (e instanceof Exception &&
            e.toString().equals("java.lang.Exception: ContainReadOnly")) {
            ErrorReporter.showError("app", "can_not_add_collaboration_read_only.message");
            return false;
        } else if (e instanceof java.net.SocketException) {
            ErrorReporter.showError("app", "socket_error.message");
            return false;
        } else if (e instanceof SameProjectException) {
            ErrorReporter.showError("app", "cannot_add_project_same_project.message");
            return false;

        } else if (e instanceof ServerFaultException) {
            // Server faults use the same keyword scheme as the loaders, returning false in every
            // branch.
            String s = ((ServerFaultException) e).getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");

                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }

            return false;

        } else if (e instanceof DatabaseException) {
            // Database faults use their own keywords, such as PRE_READ and INVALID_XML_CHARACTER,
            // each with its own error. Unmatched keywords or a reason without a space give the
            // generic database error.
            String s = ((DatabaseException) e).getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showError("app", "server_out_of_memory_error.message");

                } else if (stg.equals("PRE_READ")) {
                    ErrorReporter.showError("app", "server_preread_error.message");
                } else if (stg.equals("INVALID_XML_CHARACTER")) {
                    ErrorReporter.showError("app", "server_invalid_xml_charater.message");
                } else {
                    ErrorReporter.showError("app", "db_error.message");
                }

            } else {
                ErrorReporter.showError("app", "db_error.message");
            }
            return false;

        } else if (e instanceof RemoteException) {
            String s = e.getMessage();
            // Here a null message is tolerated and treated like a message without a space.
            if (s != null && s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
            return false;

        } else if (e instanceof Throwable) {
            ErrorReporter.showException(e);
            return false;
        }
        ErrorReporter.showMessage("app", "add_project.message");
        return true;
    }

    /**
     システム管理（管理接続）でユーザを削除します。
     */
    private void deleteUser(ServerMember user) {
        // Runs the removal command and reports its stored error. The success message appears only
        // when the error is null, and an error of any type not tested here shows nothing.
        RemoveUserWSCommand ruc = new RemoveUserWSCommand(user);
        executeCommand(ruc, 1);
        Throwable e = ruc.getError();
        // NoSuchMemberException is tested first and gets its own message; server faults use the
        // same keyword scheme as the loaders.
        if (e instanceof NoSuchMemberException) {
            ErrorReporter.showError("app", "cannot_delete_user_for_deleted.message");

        } else if (e instanceof ServerFaultException) {
            String s = ((ServerFaultException) e).getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");

                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
        } else if (e instanceof DatabaseException) {
            ErrorReporter.showError("app", "db_error.message");

        } else if (e instanceof RemoteException) {
            String s = e.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
        } else if (e == null) {
            ErrorReporter.showMessage("app", "delete_user.message");
        }
    }

    /**
     * Mirrors deleteUser for groups, with GroupDeletedException taking the place of
     * NoSuchMemberException.
     */
    private void deleteGroup(ServerEntry group) {
        RemoveGroupWSCommand rgc = new RemoveGroupWSCommand(group);
        executeCommand(rgc, 1);
        Throwable e = rgc.getError();
        if (e instanceof GroupDeletedException) {
            ErrorReporter.showError("app", "can'tDeleteGroupForDeleted");
        } else if (e instanceof ServerFaultException) {
            String s = ((ServerFaultException) e).getFaultReason();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("OUT_OF_MEMORY")) {
                    ErrorReporter.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (stg.equals("NO_LICENCE")) {
                    ErrorReporter.showWarning("app", "no_server_license.message");

                } else {
                    ErrorReporter.showWarning("app", "need_reboot.message");
                }
            } else {
                ErrorReporter.showWarning("app", "need_reboot.message");
            }
        } else if (e instanceof DatabaseException) {
            ErrorReporter.showError("app", "db_error.message");

        } else if (e instanceof RemoteException) {
            String s = e.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
        } else if (e == null) {
            ErrorReporter.showMessage("app", "delete_group.message");
        }
    }

    /**
     * Backup failures are not parsed by keyword: a database error and a server fault each map to
     * one fixed message, while a RemoteException follows the usual NO_SESSION handling.
     */
    private void backup() {
        try {
            if (AppContext.serverManager.adminClient != null) {
                AppContext.serverManager.adminClient.backup();
                ErrorReporter.showMessage("app", "backup_success.message");
            } else {
                ErrorReporter.showWarning("app", "cannot_connect.message");
                return;
            }
        } catch (DatabaseException e) {
            ErrorReporter.showError("app", "backup_fail.message");
            return;
        } catch (ServerFaultException e) {
            ErrorReporter.showError("app", "backup_fail_need_reboot.message");
            return;
        } catch (RemoteException re) {
            String s = re.getMessage();
            if (s.indexOf(" ") != -1) {
                String stg = s.substring(s.indexOf(" ") + 1, s.length());
                if (stg.equals("NO_SESSION")) {
                    ErrorReporter.showError("app", "cannot_connect.message");
                    AppContext.serverManager.adminClient.setSessionKey(null);
                    AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
                    AppContext.serverManager.setAdminClient((AdminClient) null);
                } else {
                    ErrorReporter.showError("app", "fail_to_connect.message");
                }
            } else {
                ErrorReporter.showError("app", "fail_to_connect.message");
            }
        } catch (Throwable th) {
            ErrorReporter.showException(th);
        }
    }
}
