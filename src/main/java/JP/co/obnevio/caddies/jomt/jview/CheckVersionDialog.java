/*
 * Shows a table of available versions and offers three buttons: one opens the release notes, one
 * opens the download page, and OK closes the dialog. initContents first creates a
 * VersionListDialog as the main component, then fills it at once. It does this by passing a
 * VersionListRefresher to BackgroundRunner.invokeAndWait, and that runnable calls back into
 * refreshVersionList. Every button reports to actionPerformed, which tells them apart by comparing
 * object identity. Callers can use hasVersionRows after construction to see whether the table got
 * any rows.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVersionDialog extends AbstractDialog {
    private static final Logger logger = LoggerFactory.getLogger(CheckVersionDialog.class);

    private JButton releaseNoteButton;

    public CheckVersionDialog(JFrame owner) {
        super(owner);
    }

    @Override
    protected void initContents() {
        JPanel panel = new JPanel(new BorderLayout());

        // The edition setting picks the constructor flag: true for editions "P" and "U", false for
        // every other edition.
        if (SystemSettings.getEdition().equals("P")
				|| SystemSettings.getEdition().equals("U")) {
            mainComponent = new VersionListDialog(true);
        } else {
            mainComponent = new VersionListDialog(false);
        }
        // mainComponent has to be assigned before this call, because refreshVersionList casts it.
        // invokeAndWait blocks until the refresh has run. If the wait is interrupted or the
        // refresh throws, the problem is only logged and dialog construction goes on.
        loadVersionList();
        setTitle(
            SystemSettings.getMessageResource().getString("ui.check_version_dialog.title.label"));

        JPanel buttonPanel = createFooterPanel();

        panel.add(BorderLayout.CENTER, mainComponent);
        panel.add(BorderLayout.SOUTH, buttonPanel);

        getContentPane().add(panel);
        pack();
    }
    
    /**
     * Called only through VersionListRefresher. It expects mainComponent to be the
     * VersionListDialog that initContents set.
     */
    protected void refreshVersionList() {
        ((VersionListDialog) mainComponent).refreshTable();
    }

    @Override
    protected JPanel createHeaderPanel() {
        // No header section is supplied for this dialog.
        return null;
    }

    @Override
    protected JPanel createButtonPanel() {
        // okButton and downloadButton are inherited fields. releaseNoteButton is this class's own
        // field. The no-argument GridLayout puts all three in one row, from left to right: release
        // note, download, OK.
        JPanel panel = new JPanel(new GridLayout());
        okButton = new JButton(getMessage("projectview.button.ok.label"));
        downloadButton = new JButton(
            getMessage("ui.check_version_dialog_download_button.label"));
        releaseNoteButton = new JButton(
            getMessage("ui.check_version_dialog_releasenote_button.label"));

        okButton.addActionListener(this);
        downloadButton.addActionListener(this);
        releaseNoteButton.addActionListener(this);

        panel.add(releaseNoteButton);
        panel.add(downloadButton);
        panel.add(okButton);
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        e.getActionCommand();

        // OK is the only button that closes the dialog: it sets confirmed, hides the window and
        // disposes it. The two link buttons leave the dialog open.
        if (source == okButton) {
            confirmed = true;
            setVisible(false);
            dispose();
        } else if (source == downloadButton) {
            openUrl(SystemSettings.getDownloadUrl());
        } else if (source == releaseNoteButton) {
            openUrl(SystemSettings.getReleaseNoteUrl());
        }
    }

    /**
     * Runs the URL command synchronously, inside the event handler.
     */
    private void openUrl(String url) {
        OpenURLCommand commandUrl = new OpenURLCommand();
        commandUrl.setURL(url);
        commandUrl.execute();
    }
    
    private void loadVersionList(){
        try {
            BackgroundRunner.invokeAndWait(new VersionListRefresher(this));
        } catch (InterruptedException e) {
            logger.info("interrupted");
        } catch (InvocationTargetException e) {
            logger.error("error has occurred.", e);
        }

    }
    
    /**
     * Gives false when the refresh left the table empty.
     */
    public boolean hasVersionRows() {
        return ((VersionListDialog)
            mainComponent).getTable().getRowCount() != 0;        
    }

}
