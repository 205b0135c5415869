/*
 * Shows modal Swing message boxes for an unexpected error, a warning, information, an error and a
 * yes/no confirmation through JOptionPane. Every method first checks suppression and returns
 * without a dialog when suppressed. The unexpected-error text comes from the message provider,
 * filled with the user's home directory plus the report path.
 */
package unnamed;

import com.fenralia.jude.api.inf.ui.IMessageDialogHandler;
import com.fenralia.jude.api.inf.ui.IMessageProvider;

import java.awt.Component;

import javax.swing.JOptionPane;

import JP.co.obnevio.caddies.jomt.jview.DialogSettings;

public class SwingMessageDialogHandler implements IMessageDialogHandler {

    private IMessageProvider messageProvider;
    private String reportPath;
    /**
     * Null means there is no local setting, so the global DialogSettings value decides.
     */
    private Boolean suppressed = null;

    public SwingMessageDialogHandler(
            final IMessageProvider messageProvider, final String reportPath) {
        this.messageProvider = messageProvider;
        this.reportPath = reportPath;
    }

    @Override
    public void showUnexpecedErrorMessage(Component parent) {
        if (isSuppressed()) return;
        // Plain concatenation with no separator added, so reportPath must start with one, e.g.
        // "/home/u" plus "/report" gives "/home/u/report".
        String path = System.getProperty("user.home") + getReportPath();
        String message = messageProvider.provideMessage("bug_report.message",
                path);

        JOptionPane.showMessageDialog(parent, message, "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    @Override
    public void showWarningMessage(Component parent, String message) {
        if (isSuppressed()) return;
        JOptionPane.showMessageDialog(parent, message, "Warning",
                JOptionPane.WARNING_MESSAGE);

    }

    @Override
    public void showInformationMessage(Component parent, String message) {
        if (isSuppressed()) return;
        JOptionPane.showMessageDialog(parent, message, "Infomation",
                JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showErrorMessage(Component parent, String message) {
        if (isSuppressed()) return;
        JOptionPane.showMessageDialog(parent, message, "Alert",
                JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public int showComfirmMessage(Component parent, String message) {
        // 0 equals JOptionPane.YES_OPTION, so callers read a suppressed confirmation as "yes".
        if (isSuppressed()) return 0;
        return JOptionPane.showConfirmDialog(parent, message, "Confirm",
                JOptionPane.YES_NO_OPTION);
    }

    private boolean isSuppressed() {
        // A local setting takes precedence over the global one.
        if (suppressed != null) return suppressed.booleanValue();
        return DialogSettings.isMessageDialogSuppressed();
    }

    private String getReportPath() {
        return reportPath;
    }

}
