/*
 * Imports Java source files into the current project by running the system documentation tool with
 * a doclet over files the user picks. execute refuses to run when the static import flag is
 * cleared and blocks application exit through ExitGuard. It then shows a file chooser filtered to
 * .java files, builds the tool arguments, and runs the tool under a wait cursor. The tool's exit
 * status, read back from ExitGuard, decides between the failure and success messages. Exit is
 * allowed again on every path that enters the try.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.ExitGuard;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;

import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;

import java.awt.Point;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.tools.ToolProvider;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.FileChooser;
import unnamed.FileChooserBase;

/**
 * Javaソースファイルを取り込むコマンドクラスです。
 * 
 */
public class OpenJavaFileCommand extends BaseCommand {

    /** ソースコードの取り込みが可能かどうか */
    private static boolean importEnabled = true;

    /**
     * メイン処理です。
     */
    @Override
    public void execute() {
        // 現在のフレームの取得
        JFrame frame = (JFrame) AppContext.applicationContext.getMainFrame().getFrame();

        try {
            // 取り込みのイネーブル制御
            if (!importEnabled) {
                // The flag is static and shared by every instance; the code only ever sets it to
                // false, so after one import reaches that point every later execute ends here.
                ErrorReporter.showError("app", "tell_ume_restrict.message");
                return;
            }

            // システム終了の禁止
            ExitGuard.getInstance().setExitAllowed(false);

            // ファイル選択ダイアログ
            FileChooserBase chooser = new FileChooser(frame, "\\");
            // フィルタ追加
            ExtensionFileFilter filter = new ExtensionFileFilter(new String[] {"java"}, "Java files");
            chooser.addFilter(filter);

            // ダイアログ表示
            chooser.setLocation(new Point(150, 150));
            chooser.setTitle("Select Java File");
            chooser.setSize(600, 450);
            chooser.setVisible(true);

            // キャンセルの場合
            if (!chooser.isApproved()) {
                // Cancelling returns, and the outer finally still allows exit again.
                return;
            }
            // 選択リスト取得
            List<File> fileList = chooser.getSelectedFiles();
            File[] files = new File[fileList.size()];
            fileList.toArray(files);
            if (files.length <= 0) {
                return;
            }

            // システムプロパティ取得
            String pathSeparator = System.getProperty("path.separator");
            String fileSeparator = System.getProperty("file.separator");
            String javaPath = System.getProperty("java.home");

            // パラメータ設定
            String[] param = null;
            // Six fixed options are followed by one path per file: two chosen files give an array
            // of 8 with the paths at indexes 6 and 7.
            param = new String[files.length + 6];
            param[0] = "-private";
            param[1] = "-classpath";
            // The class path puts lib/tools.jar under java.home first, then the application's own
            // class path, joined by the platform path separator, for example ':' on Unix.
            param[2] = javaPath + fileSeparator + "lib" + fileSeparator + "tools.jar" + pathSeparator
                    + System.getProperty("java.class.path");
            param[3] = "-doclet";
            param[4] = "JP.co.obnevio.caddies.doclets.JavaToJudeDoclet";
            param[5] = "-appendToCurrentDoc";

            for (int i = 0; i < files.length; i++) {
                param[6 + i] = files[i].getAbsolutePath();
            }

            // 取り込みのイネーブル制御
            importEnabled = false;

            ProjectView projectView = AppContext.applicationContext.getProjectView();
            try {
                // 実行
                if (projectView != null) {
                    projectView.getCursorTarget().setCursorType(projectView.getCursorTarget().getWaitCursor());
                }
                // The tool's exit status goes to ExitGuard. While it disallows exit, the status
                // comes back here as the SecurityException caught below.
                ExitGuard.getInstance().checkExit(ToolProvider.getSystemDocumentationTool().run(null, null, null, param));
            } catch (SecurityException e) {
                // 終了ステータスが0以外の場合
                if (ExitGuard.getInstance().getExitStatus() != 0) {
                    // Only a nonzero status counts as a failed import.
                    ErrorReporter.showError("app", "tell_not_imported.message");
                }
            } finally {
                if (projectView != null) {
                    // Restored in finally so the cursor resets even when the tool throws.
                    projectView.getCursorTarget().setCursorType(projectView.getCursorTarget().getDefaultCursor());
                }
                // This is shown only when the run ended with a zero status.
                if (ExitGuard.getInstance().getExitStatus() == 0) {
                    ErrorReporter.showMessage("app", "tell_imported.message");
                }
            }
        } catch (Exception e) {
            // エラー表示
            ErrorReporter.showException(e);
        } finally {
            // システム終了の許可
            ExitGuard.getInstance().setExitAllowed(true);
        }
    }

}
