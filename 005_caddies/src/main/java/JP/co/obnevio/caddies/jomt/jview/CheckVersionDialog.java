/*
 * Builds a dialog that shows a version list with Release Note, Download and OK buttons.
 * initContents chooses the list variant by edition and fills it at once through loadVersionInfo.
 * Only then does it lay out the list above the footer panel and pack the window. Button clicks all
 * go to actionPerformed: OK marks the dialog confirmed and disposes it, while the other two
 * buttons open a URL taken from SystemSettings and leave the dialog open. loadVersions and
 * hasVersionEntries cast mainComponent to VersionListDialog, so they rely on initContents having
 * already run.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;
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

/**
 * 
 * バージョンチェック用ダイアログ。
 *
 */
@SuppressWarnings("serial")
public class CheckVersionDialog extends AbstractDialog {

    /**
     * Used only by loadVersionInfo to record an interrupted or failed version load.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckVersionDialog.class);
    /**
     * Set in createButtonPanel and matched by identity in actionPerformed to route its clicks.
     */
    private JButton releaseNoteButton;

    /**
     * コンストラクター。
     * 
     * @param frame 親フレーム
     */
    public CheckVersionDialog(JFrame frame) {
        super(frame);
    }

    /**
     * 内容コンポーネントの初期化。
     * 
     */
    @Override
    protected void initContents() {
        JPanel basePanel = new JPanel(new BorderLayout());
        
        // バージョン一覧ダイアログ
        if (SystemSettings.getEdition().equals("P")
            || SystemSettings.getEdition().equals("U")) {
            mainComponent =
                new VersionListDialog(true);
        }
        else {
            mainComponent =
                new VersionListDialog(false);
        }
        // Runs the version load task through BackgroundRunner.invokeAndWait and blocks until it
        // ends. It is called after mainComponent is set and before the layout is built and packed.
        loadVersionInfo();
        
        // タイトル
        setTitle(SystemSettings.getMessageResource().getString(
                "ui.check_version_dialog.title.label"));
        // ボタンパネル
        JPanel tblPnl  = createFooterPanel();
        
        // 配置
        // バージョン一覧(CENTER)
        basePanel.add("Center", mainComponent);
        // ボタンパネル(SOUTH)
        basePanel.add("South", tblPnl);
        getContentPane().add(basePanel);
        
        // サイズを調整
        pack();
    }

    protected void loadVersions() {
        // If initContents has not set mainComponent yet, the cast yields null and refreshTable
        // throws a NullPointerException.
        VersionListDialog versionListDialog = (VersionListDialog) mainComponent;
        versionListDialog.refreshTable();
    }

    /**
     * 説明パネルを作成する。
     * 
     * @return null:無し
     */
    @Override
    protected JPanel createHeaderPanel() {
        // Returning null means the dialog has no description panel above the list.
        return null;
    }
    
    /**
     * ボタンパネルを作成する。
     * 
     * @return ボタンパネル
     */
    @Override
    protected JPanel createButtonPanel() {
        // A no-argument GridLayout puts all components in one row, so the add order below sets the
        // buttons left to right: Release Note, Download, OK.
        JPanel pl = new JPanel(new GridLayout());

        // OK ボタン
        okButton = new JButton(getMessage("projectview.button.ok.label"));
        // Download ボタン
        downloadButton = new JButton(getMessage("ui.check_version_dialog_download_button.label"));
        // Release Note ボタン
        releaseNoteButton = new JButton(getMessage("ui.check_version_dialog_releasenote_button.label"));
        // リスナーの登録
        okButton.addActionListener(this);
        downloadButton.addActionListener(this);
        releaseNoteButton.addActionListener(this);
        
        pl.add(releaseNoteButton);
        pl.add(downloadButton);
        pl.add(okButton);
        return pl;
    }

    /**
     * アクション処理。
     * 
     * @param  e アクションイベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        e.getActionCommand();

        // OK ボタンが押下された場合
        if (src == okButton) {
            // confirmed lets the code that opened the dialog tell an OK close from any other
            // close.
            confirmed = true;
            setVisible(false);
            dispose();
        }
        // ダウンロードボタンが押下された場合
        else if (src == downloadButton) {
        	// The Download and Release Note buttons neither set confirmed nor close the dialog, so
        	// the user can go on to press OK.
        	openUrl(SystemSettings.getDownloadUrl());
        }
        // Release Noteが押下された場合
        else if (src == releaseNoteButton) {
        	openUrl(SystemSettings.getReleaseNoteUrl());
        }
    }
    
    /**
     * urlに指定されたURLをブラウザで開く。
     * @param    url: 開きたいURL
     */
    private void openUrl(String url) {
    	final OpenURLCommand command = new OpenURLCommand();
        command.setURL(url);
        command.execute();
    }

    private void loadVersionInfo() {
        try {
            // invokeAndWait blocks until the task ends. On interruption the event is only logged
            // at info level, and the dialog carries on with whatever rows the table already holds.
            BackgroundRunner.invokeAndWait(new VersionLoadTask(this));
        } catch (InterruptedException e1) {
            LOGGER.info("interrupted");
        } catch (InvocationTargetException e1) {
            LOGGER.error("error has occurred.", e1);
        }
    }
    
    public boolean hasVersionEntries() {
        // True when the version table holds at least one row, so zero loaded versions gives false.
        return ((VersionListDialog) mainComponent).getTable().getRowCount() != 0;
    }
}
