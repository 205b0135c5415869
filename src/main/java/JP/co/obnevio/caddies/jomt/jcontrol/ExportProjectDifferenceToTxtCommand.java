/*
 * Writes the rows of a Swing JTable to a CSV file and then offers to open that file. The caller
 * sets the path and the table through the setters before calling execute. execute fixes the
 * extension, asks before overwriting unless in silent mode, creates parent directories, checks the
 * project file lock and picks the charset from the preferences. It then writes a header line from
 * the column model and one line per row. Cells are passed through the table's renderers, so the
 * file holds the displayed text rather than the raw values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ExportProjectDifferenceToTxtCommand extends BaseCommand  {
	private static final Logger LOG = LoggerFactory.getLogger(ExportProjectDifferenceToTxtCommand.class);

	private String filePath;

    /**
     * Must be set before execute, because it is used without a null check.
     */
    private JTable table;

    @Override
    public void execute() {
        // パスが指定されていない場合は何もしません。
        if (filePath == null) {
            return;
        }

        // ファイルの拡張子を修正します。
        if (!filePath.endsWith(getFileExtension())) {
            // The field itself is changed, so repeated runs keep a single extension. The check is
            // case-sensitive, so "out.CSV" becomes "out.CSV.csv".
            filePath = filePath + getFileExtension();
        }
        LOG.info("file: {}", filePath);

        File file = new File(filePath);

        // Silent mode skips both the overwrite confirmation and the read-only check, and a failed
        // open is then reported by the catch below.
        if (!ErrorReporter.isSilentMode()) {
            // ファイルの存在確認
            if (file.exists()) {
                int i = ErrorReporter.showConfirmDialog("app", "ask_overwrite_file.message");
                if (i != JOptionPane.YES_OPTION) {
                    return;
                }
                // 読み取り専用の場合は、エラーを表示します。
                if (!file.canWrite()) {
                    ErrorReporter.showError("app", "read_only.message");
                    return;
                }
            }
        }

        if (file.getParentFile() != null
                && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // 他のプロセスでロックされている場合はエラーを出力します。
        if (ProjectFileLock.getInstance().check(filePath, true) == ProjectFileLock.LOCKED_BY_OTHER) {
            ErrorReporter.showError(
                    "app", "other_process_locked.message");
            return;
        }

        String charSetName = AppContext.preferences.getProperty("file.export_java_char_set.selected");
        // A missing preference or "<Default>" means the platform charset. An unknown name makes
        // OutputStreamWriter throw, and that error is reported by the catch below.
        if (charSetName == null || charSetName.equals("<Default>")) {
            charSetName = null;
        }
        
        // Try-with-resources closes the writer and the stream even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(filePath);
                BufferedWriter writer = new BufferedWriter(charSetName == null
                        ? new OutputStreamWriter(fos)
                        : new OutputStreamWriter(fos, charSetName))){
        	
            String headerLine = headerLine(this.table.getTableHeader());
            writeLine(writer, headerLine);
            // getRowCount and getValueAt work in view coordinates, so rows are written in the
            // table's current sorted and filtered order.
            for (int i = 0; i < table.getRowCount(); i++) {
                 String rowLine = rowText(i);
                 writeLine(writer, rowLine);
            }
        	
        } catch (Exception e1) {
            // ファイルを保存出来ませんでした。
            ErrorReporter.showException(e1);
            // Returning here ensures that the open dialog is offered only after a successful
            // write.
            return;
        }

        try {
            openExportedFile(file);
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }

    }

    private void writeLine(BufferedWriter writer, String rowLine) throws IOException {
        // newLine writes the platform line separator, so line endings depend on the running
        // system.
        writer.write(rowLine);
        // 実行環境の改行文字を出力します。
        writer.newLine();
    }
    
    /**
     * 指定行のCSVテキストを返します。
     *
     * @param aRow 行番号
     * @return 行のテキスト
     */
    private String rowText(int aRow) {
        StringBuilder sb = new StringBuilder();
        // JTableの内容をセル単位で走査
        for (int i = 0; i < table.getColumnCount(); i++) {
        	// Cell text is quoted when needed, and empty text becomes a single space so that
        	// no field is empty.
        	String msg = cellText(table, aRow, i);
            if (msg.isEmpty()) {
                msg = " ";
            }
            // CSV形式でデータを連結します。
            sb.append(csvField(msg));
            sb.append(",");
        }
        // Removes the trailing comma. A table with no columns leaves the builder empty, and
        // deleteCharAt(-1) then throws, which execute reports as an exception.
        sb.deleteCharAt(sb.length() - ",".length());
        return sb.toString();
    }

    /**
     * {@code row}行, {@code column}列のセルからCSV出力のためのテキストを返します。
     *
     * @param table 評価対象情報のテーブル
     * @param row 行
     * @param column 列
     * @return CSV出力のためのテキスト
     */
    private String cellText(JTable table, int row, int column) {
        // The cell is rendered as unselected and unfocused, so the current selection cannot change
        // the exported text.
        final boolean isSelected = false, hasFocus = false;
        Object value = table.getValueAt(row, column);
        String result = null;
        TableCellRenderer cr = table.getCellRenderer(row, column);
        if (cr instanceof DefaultTableCellRenderer) {
            DefaultTableCellRenderer dtr = (DefaultTableCellRenderer) cr;
            // The renderer is configured for this cell and its label text is read back. Renderers
            // that are not DefaultTableCellRenderer fall back to the value's toString.
            dtr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            result = dtr.getText();
        } else {
            result = value == null ? "" : value.toString();
        }
        return result;
    }
    
    /**
     * テーブルヘッダーを返します。
     *
     * @param tableHeader ヘッダー
     * @return テーブルヘッダー
     */
    private String headerLine(JTableHeader tableHeader) {
        StringBuilder sb = new StringBuilder();

        TableColumnModel model = tableHeader.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            // The header value must not be null, because toString is called on it directly.
            String headerValue = model.getColumn(i).getHeaderValue()
                    .toString();
            if (headerValue.isEmpty()) {
                headerValue = " ";
            }
            sb.append(csvField(headerValue));
            sb.append(",");
        }
        // Removes the trailing comma, the same as in rowText.
        sb.deleteCharAt(sb.length() - ",".length());

        return sb.toString();
    }

    /**
     * 拡張子を返します。
     *
     * @return 拡張子
     */
    private String getFileExtension() {
        return ".csv";
    }

    private static String csvField(String text) {
        // A field is quoted only when it contains a comma, a quote, CR or LF, and inner quotes are
        // doubled. For example, a"b,c becomes "a""b,c".
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0
                && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * ファイルを開くか確認するダイアログを表示します。
     *
     * @param exportFile ファイル
     */
    private void openExportedFile( File exportFile ) {
        // ファイルを開く確認ダイアログを表示します。
        if (ErrorReporter
                .showConfirmDialog("app",
                "confirm_open_exported_file.message") == JOptionPane.YES_OPTION) {
            try {
                // The file is opened through a URL built from its URI; any failure only shows a
                // warning, because the export has already succeeded.
                JomtUtilities.openDocument(exportFile.toURI().toURL());
            } catch (Exception ioe) {
                ErrorReporter.showWarning("app",
                        "tell_open_fail.message");
            }
        }
    }

    /** ファイルパス。 */
    public void setFilePath(String aFilePath) {
        filePath = aFilePath;
    }

    /** テーブルを設定します。 */
    public final void setTable(JTable aTable) {
        table = aTable;
    }
}
