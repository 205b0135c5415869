/*
 * Launches an external program configured in the preferences. setArgument stores a tool key.
 * execute fills the program path and argument line from the keys "<key>.program" and
 * "<key>.argument". It runs the path only if it ends in exe or bat, and quotes it on Windows. A
 * failed launch shows an error message.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.io.IOException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 外部ツールコマンドを実行するコマンドクラス
 * 
 */
public class OpenExternalToolFileCommand extends BaseCommand {

    /** コンフィグファイルの"program"のキーから取得した文字列 */
    private String programPath;

    /** コンフィグファイルの"argument"のキーから取得した文字列 */
    private String argumentLine;

    /** コンフィグファイルの外部ツールのキー */
    private String toolName;

    /**
     * 外部ツールを起動します。
     * 
     */
    @Override
    public void execute() {
        try {
            if (toolName != null) {
                if (programPath == null) {
                    // Values are looked up only while the fields are null, so once filled they are
                    // kept by later executes even after setArgument gives a new key. For key
                    // "editor" the lookups are "editor.program" and "editor.argument".
                    programPath = AppContext.preferences.getProperty(toolName + ".program");
                }
                if (argumentLine == null) {
                    argumentLine = AppContext.preferences.getProperty(toolName + ".argument");
                }
            }
            if (toolName == null || programPath == null) {
                // nullのときは何もできないので返す。
                return;
            }
            // The test is a case-insensitive suffix match: "Tool.EXE" runs, while any other ending
            // returns without running or reporting anything.
            if (!programPath.toLowerCase().endsWith("exe")
                    && !programPath.toLowerCase().endsWith("bat")) {
                // exe、bat以外は実行しない。
            } else if (System.getProperty("os.name").substring(0, 3).equals("Win")) {
                // Windowsではプログラムのパスを引用符で囲んで実行。
                Runtime.getRuntime().exec(
                        new StringBuilder().append("\"").append(programPath.trim()).append("\"").append(' ')
                                .append(argumentLine == null ? "" : argumentLine).toString());
            } else {
                // Windows以外ではそのままargumentを付けて実行。
                Runtime.getRuntime().exec(programPath.trim() + ' ' + (argumentLine == null ? "" : argumentLine));
            }
        } catch (IOException ioe) { // 外部プログラム起動エラー
            ErrorReporter.showError("app", "cannot_run_external_tool.message");
        }
    }

    /**
     *　コマンドにデータを渡すメソッド。
     * 
     * @param data コンフィグファイルの外部ツールのキー
     */
    @Override
    public void setArgument(String data) {
        toolName = data;
    }

}
