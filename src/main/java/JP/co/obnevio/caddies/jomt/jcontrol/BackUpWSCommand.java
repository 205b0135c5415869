/*
 * Asks the connected server to run a backup and reports the outcome in a dialog. Each outcome ends
 * the busy state before its dialog: success, backup failure, failure that needs a reboot, remote
 * errors and any other Throwable. A remote error whose message carries NO_SESSION after its first
 * space also clears the session key. Outside development mode it resets the connection info, and
 * then it drops the server connection. finishCommand runs after every attempt, whatever happened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.server.ServerConnection;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.rmi.RemoteException;

import unnamed.BackupFailedException;
import unnamed.BackupRebootRequiredException;

/**
 * バックアップを実行する。
 *
 */
public class BackUpWSCommand extends ServerLongCommand {

    @Override
    public void execute() {

        int count = 0;
        boolean fail = false;

        do {

            try {
                // サーバーへのバックアップを実行します。
                AppContext.serverManager.client.backup();
                super.setBusy(false);
                ErrorReporter.showMessage("app", "backup_success.message"); //$NON-NLS-1$ //$NON-NLS-2$

            } catch (BackupFailedException e) {
                super.setBusy(false);
                ErrorReporter.showError("app", "backup_fail.message"); //$NON-NLS-1$ //$NON-NLS-2$

            } catch (BackupRebootRequiredException e) {
                super.setBusy(false);
                ErrorReporter.showError("app", //$NON-NLS-1$
                        "backup_fail_need_reboot.message");  //$NON-NLS-1$

            } catch (RemoteException e) {
                super.setBusy(false);
                String message = e.getMessage();

                // A message with no space is treated as a plain connection failure. Otherwise, the
                // text after the first space is read as the cause.
                if (message.indexOf(" ") == -1) { //$NON-NLS-1$
                    // 接続先のサーバーと接続できませんでした。

                    ErrorReporter.showError("app", "fail_to_connect.message"); //$NON-NLS-1$ //$NON-NLS-2$

                } else {
                    // Example: for the message "x NO_SESSION", cause becomes "NO_SESSION".
                    String cause = message.substring(message.indexOf(" ") + 1, //$NON-NLS-1$
                            message.length());

                    if (cause.equals("NO_SESSION")) { //$NON-NLS-1$

                        // 現在接続されていません。
                        ErrorReporter.showError("app", "cannot_connect.message"); //$NON-NLS-1$

                        // The session key is cleared before the connection is dropped, so the
                        // client no longer holds a dead session.
                        AppContext.serverManager.client.setSessionKey(null);

                        if (!AppContext.isDevelopmentMode()) {
                            AppContext.applicationContext.setConnectionInfo(
                                            false,
                                            "",  //$NON-NLS-1$
                                            "",  //$NON-NLS-1$
                                            "",  //$NON-NLS-1$
                                            false);
                        }

                        AppContext.serverManager.setConnection((ServerConnection) null);

                    } else {
                        // 接続先のサーバーと接続できませんでした。

                        ErrorReporter.showError("app", //$NON-NLS-1$
                                "fail_to_connect.message");  //$NON-NLS-1$

                    }
                }
            } catch (Throwable e) {
                // Any other Throwable, Errors included, is shown through the exception dialog
                // instead of reaching the caller.
                super.setBusy(false);
                ErrorReporter.showException(e);

            } finally {
                // Runs on success and on every failure path.
                super.finishCommand();
            }
        } while (fail);

    }

}
