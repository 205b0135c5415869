/*
 * Shows the message that asks the user for feedback. Any exception raised while showing it goes to
 * the exception dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * フィードバックを依頼するメッセージを表示するコマンドです。
 */
public class BugInfoCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            ErrorReporter.showMessage("app", //$NON-NLS-1$
                    "ask_feedback.message"); //$NON-NLS-1$

        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

}
