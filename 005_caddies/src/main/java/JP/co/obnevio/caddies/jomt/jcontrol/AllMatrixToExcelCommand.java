/*
 * Writes a matrix, given as row and column lists, to an Excel workbook file and may open the file
 * afterwards. Callers set the rows, columns and file path through the setters before calling
 * execute. The workbook is passed to a MatrixSheetWriter constructor, then the file and any
 * missing parent folders are created. The workbook is written out, and openExportedFile opens the
 * result when the preference allows it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.tools.MatrixSheetWriter;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * シート単位でマトリクスをEXCELに出力するコマンド<BR>
 * 
 */
public class AllMatrixToExcelCommand extends BaseCommand {

    /**
     * Excelファイルパス
     */
    private String filePath = "";

    /**
     * マトリクスの行リスト
     */
    private List rows = null;

    /**
     * マトリクスの列リスト
     */
    private List columns = null;
    private static final Logger logger = LoggerFactory.getLogger(AllMatrixToExcelCommand.class);

    /**
     * コマンドを実行する<BR>
     * 
     */
    @Override
    public void execute() {
        //行リスト、列リストが空の場合は何もせず戻る
        if (rows.isEmpty() || columns.isEmpty()) {
            return;
        }
        // An IOException shows a message (any but a FileNotFoundException is logged first), and
        // any other exception is shown to the user.
        try {
            // ワークブック&ワークシートを作成
            HSSFWorkbook wb = new HSSFWorkbook();
            // The writer is built only for its effect on wb; the instance itself is not kept.
            new MatrixSheetWriter(wb, rows, columns);
    
            // Excelファイルパス
            File file = new File(filePath);
    
            //ファイルが存在しない場合は新規作成
            if (file.exists() == false) {
                // getParentFile is null for a bare file name, in which case only the file itself
                // is created.
                if (file.getParentFile() != null && file.getParentFile().exists() == false) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
    
            // ファイルに出力
            logger.info("save: {}", filePath);
            FileOutputStream out = null;
            try {
                // The stream is closed in finally, so it is released even when wb.write throws. A
                // FileNotFoundException here, for example on a path that names a folder, shows the
                // failure message without logging.
                out = new FileOutputStream(filePath);
                wb.write(out);
            } finally {
                if (null != out) {
                    out.close();
                }
            }
            // ファイルを開く
            openExportedFile();
        } catch (FileNotFoundException fe) {
            // 作成不可
            ErrorReporter.showMessage("app",
                                     "fail_to_matrix_to_export.message");
        } catch (IOException e) {
            logger.error("error has occurred.", e);
            ErrorReporter.showMessage("app",
                                     "fail_to_matrix_to_export.message");
        } catch (Exception ex) {
            // Any exception that is not an IOException is shown as it is, without logging.
            ErrorReporter.showException(ex);
        }
    }

    /**
     * マトリクスの行リスト をセットする。
     * 
     * @param rows 行リスト
     */
    public void setRows(List rows) {
        // rows and columns are read with isEmpty at the start of execute, outside the try, so both
        // must be set before execute runs.
        this.rows = rows;
    }

    /**
     * マトリクスの列リスト をセットする。
     * 
     * @param columns 列リスト
     */
    public void setColumns(List columns) {
        this.columns = columns;
    }

    /**
     * Excelファイルパス をセットする。
     * 
     * @param filePath Excelファイルパス
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Excelファイルを開く<BR>
     * 
     */
    private void openExportedFile() {
        // 出力後に開く設定でない場合は開かない
        if (!AppContext.preferences.getBoolean("ui.export_all_matrix_excel.open_document_after_export")) {
            return;
        }
        // The file path becomes a file URL handed to OpenURLCommand; if the URL is malformed, a
        // failure message is shown instead.
        OpenURLCommand openUrl = new OpenURLCommand();
        try {
            openUrl.setURL(new File(filePath).toURI().toURL());
            openUrl.execute();
        } catch (MalformedURLException ex) {
            ErrorReporter.showMessage("app",
                                     "tell_open_fail.message");
        }
    }

}
