/*
 * Writes a matrix of row and column items into a new Excel workbook, saves it to the configured
 * path, and can open it afterwards. Callers must call setRows, setColumns and setFilePath before
 * execute. If rows or columns are empty, execute returns without writing anything. The workbook is
 * filled by constructing MatrixExcelWriter on it, and that instance is not kept. Failures are
 * shown through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.tools.MatrixExcelWriter;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel に すべてのマトリクスを出力するコマンドクラスです.
 * 
 */
public class AllMatrixToExcelCommand extends BaseCommand {

    /**
     * Defaults to the empty string until setFilePath is called.
     */
    private String filePath = "";

    /**
     * Stays null until setRows is called; execute reads it straight away, so setRows must be
     * called first.
     */
    private List rows = null;

    private List columns = null;

    private static final Logger logger = LoggerFactory.getLogger(AllMatrixToExcelCommand.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // 行列項目が有効であることを確認します.
        if (rows.isEmpty() || columns.isEmpty()) {
            // 有効な行列項目がない場合は何もしません.
            return;
        }
        try {
            // Excelのワークブックを生成します.
            HSSFWorkbook wb = new HSSFWorkbook();

            // Excelを生成します.
            new MatrixExcelWriter(wb, rows, columns);

            // ファイルの存在確認
            File file = new File(filePath);
            // A missing file gets its parent directories created, and then an empty file, before
            // the stream is opened.
            if (!file.exists()) {
                // 親ディレクトリを作成します.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                file.createNewFile();
            }

            logger.info("save: {}", filePath);

            // The stream is closed in finally even when the write fails; the exception then
            // reaches the IOException handler.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                wb.write(fos);
            } finally {
                if (null != fos)
                    fos.close();
            }
            // The file is opened only after the workbook has been written and the stream closed
            // without error.
            openAfterExport();
        } catch (FileNotFoundException e) {
            // ファイルを書き込み用に開けなかったときのエラー
            ErrorReporter.showError("app", "fail_to_matrix_to_export.message");
        } catch (IOException e) {
            // ファイルへの書き込みエラー
            logger.error("error has occurred.", e);
            // An IOException is logged before the message is shown; a FileNotFoundException shows
            // the same message without logging.
            ErrorReporter.showError("app", "fail_to_matrix_to_export.message");
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * 行項目をセットします.
     * 
     * @param rows
     *            行項目
     */
    public void setRows(List rows) {
        this.rows = rows;
    }

    /**
     * 列項目をセットします.
     * 
     * @param columns
     *            列項目
     */
    public void setColumns(List columns) {
        this.columns = columns;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 設定に応じて、エクスポート完了後ファイルを開きます．
     */
    private void openAfterExport() {
        PreferenceStore settings = AppContext.preferences;
        // When this preference is false, the export ends without opening the file.
        boolean open = settings
                .getBoolean("ui.export_all_matrix_excel.open_document_after_export");
        if (!open) {
            return;
        }
        OpenURLCommand urlCmd = new OpenURLCommand();
        try {
            // The path is turned into a file URL for OpenURLCommand; a malformed URL shows an
            // error message instead.
            urlCmd.setURL(new File(filePath).toURI().toURL());
            urlCmd.execute();
        } catch (MalformedURLException e) {
            // ファイルを開くとき何らかの理由でエラーになったことを通知
            ErrorReporter.showError("app", "tell_open_fail.message");
        }
    }
}
