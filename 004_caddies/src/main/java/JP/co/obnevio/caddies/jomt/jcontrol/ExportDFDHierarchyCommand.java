/*
 * Exports the process-box hierarchy of the current activity diagram as a one-sheet .xls workbook.
 * execute builds the whole workbook in memory first. collectHierarchy walks each process box, and
 * recursively the diagram of its submachine, writing an ID/name column pair per depth and asking
 * createHeaderCells for that depth's header; it returns the next free row, or -1 or -2 to abort.
 * execute then sizes columns with autoFitColumn, draws borders with applyBorders and merges parent
 * cells with mergeVerticalCells, which reads cells that applyBorders creates, so that order must
 * hold. Only then does it ask for a file, write it and offer to open it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.RegionUtil;
import unnamed.SaveDialog;

/**
 * プロセスボックス階層図をエクスポートするコマンド
 *
 */
public class ExportDFDHierarchyCommand extends BaseCommand {

    /**
     * ワークブック
     */
    private HSSFWorkbook workbook;

    /**
     * Excelのシート
     */
    private HSSFSheet sheet;

    /**
     * 階層の深さ
     */
    private int maxLevel;

    /**
     * ヘッダー領域に印字する値の接頭辞
     */
    private static final String headerPrefix = SystemSettings.getDfdHierarchyLevelPrefix();

    /**
     * ヘッダー領域に印字するID欄の値
     */
    private static final String headerLeftLabel = SystemSettings.getDfdHierarchyIdHeader();

    /**
     * ヘッダー領域に印字する名前欄の値
     */
    private static final String headerRightLabel =SystemSettings.getDfdHierarchyNameHeader();

    /**
     * 罫線の種類
     */
    private static final BorderStyle borderStyle = BorderStyle.MEDIUM;

    /**
     *ダイアグラム
     */ 
    private UActivityDiagram diagram;

    /**
     * Logs the output path before writing, and any I/O failure with its stack trace.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExportDFDHierarchyCommand.class);

    /**
     * Builds the whole sheet before showing the save dialog, so a loop or a too-deep hierarchy is
     * reported without asking for a file. Every failure or cancel path returns early. The closing
     * question about opening the file is reached only after the workbook was written and its
     * stream closed.
     */
    @Override
    public void execute(){
        // The cast requires the current view to show an activity diagram. The field is kept for
        // createSaveDialog, which builds the default file name from it.
        diagram = (UActivityDiagram) AppContext.applicationContext.getCurrentDiagramView().getDiagram();

        FileOutputStream out = null;
        String filePath = "";
        try {
            workbook = new HSSFWorkbook();
            sheet = workbook.createSheet(SystemSettings.getDfdHierarchySheetName());
            // 1 is the no-data value, kept when the diagram has no process boxes. applyBorders and
            // mergeVerticalCells both return at once when handed 1.
            int collectHierarchyResult = 1;
            if (DataFlowUtil.getSortedProcessBoxesByID(diagram).size() > 0) {
                // Data starts at row 3 because row 0 holds the title and rows 1 and 2 the two
                // header rows; level 0 is the diagram itself.
                collectHierarchyResult = collectHierarchy(null, diagram, 3, 0);
            }

            if (collectHierarchyResult == -1) { // ループがあるとき
                ErrorReporter.showWarning("app",
                        "fail_to_export_dfd_loop_hierarchy.message");
                return;
            } else if (collectHierarchyResult == -2) {
                ErrorReporter.showWarning("app",
                        "fail_to_export_dfd_more_than_excel_column.message");
                return;
            } else {
                // タイトル
                final HSSFRow titleRow = sheet.createRow(0);
                final HSSFCell titleCell = titleRow.createCell(0);
                final HSSFRichTextString richTextTitle = new HSSFRichTextString(
                        diagram.getNameString());
                titleCell.setCellValue(richTextTitle);
                // The title spans columns 0 to 2: column 0, which no data uses, plus the level 0
                // ID and name columns.
                RegionUtil.mergeRegion(sheet, 0, 0, 0, 2);

                // セル幅自動調整
                for (int i = 0; i < maxLevel + 1; ++i) {
                    autoFitColumn((short) (1 + 2 * i));
                    autoFitColumn((short) (1 + 2 * i + 1));
                }
                // 罫線を付ける
                applyBorders(collectHierarchyResult);
                // セルを結合する
                mergeVerticalCells(collectHierarchyResult);

                SaveDialog dlg = createSaveDialog();
                // A false result from showDialog ends the command with nothing written.
                if (!dlg.showDialog()) {
                    return;
                }
                File file = dlg.getSelectedFile();

                if (file == null) {
                    return; // キャンセルされたら終わる。
                }
                if (!JomtUtilities.isLegalFileName(file.getName())) {
                    ErrorReporter.showError("app", "tell_save_fail_illegal_file_name.message");
                    return;
                }
                filePath = file.getAbsolutePath();
                // デフォルトの使用済みファイルのディレクトリーを変更
                AppContext.setCurrentDirectory(file.getParent());

                // Appends the extension when it is missing, so a chosen path ending in report
                // becomes report.xls, while a path already ending in .xls is kept as is.
                String extension = getFileExtension();
                if (!filePath.endsWith(extension)) {
                    filePath += extension;
                }
                File selectedFile = new File(filePath);
                if (selectedFile.exists()) {
                    // An answer of 1 to the overwrite question ends the command and leaves the
                    // existing file untouched.
                    if (ErrorReporter.showConfirmDialog("app",
                            "confirm_cover_existed_dfd_excel.message") == 1) {
                        return;
                    }
                    // An existing file must also be writable; otherwise the read-only error ends
                    // the command.
                    if (!selectedFile.canWrite()) {
                        ErrorReporter.showError("app", "read_only.message");
                        return;
                    }

                }
                else {
                    // Missing parent folders are created before the empty file. If the file still
                    // cannot be opened for writing, FileOutputStream throws FileNotFoundException,
                    // which is handled below.
                    if ((selectedFile.getParentFile() != null)
                            && !selectedFile.getParentFile().exists()) {
                        selectedFile.getParentFile().mkdirs();
                    }
                    selectedFile.createNewFile();
                }
                logger.info("file: {}", filePath);
                // The sheet content exists only in memory until this write.
                out = new FileOutputStream(filePath);
                workbook.write(out);

            }

        } catch (FileNotFoundException e1) {
            // ファイルが既に開いているような場合
            ErrorReporter.showError("app", "fail_to_export_dfd_hierarchy.message");
            return;
        } catch (IOException e) {
            // Other I/O failures are logged and reported to the user.
            logger.error("error has occurred.",e);
            ErrorReporter.showError("app", "fail_to_export_dfd_hierarchy.message");
            return;
        } finally {
            // The stream is closed on every path that opened it. A close failure is shown and also
            // skips the question about opening the file.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorReporter.showException(e);
                    return;
                }
            }
        }
        // Reached only after a successful write. An answer of 0 opens the written file through its
        // file URL with OpenURLCommand.
        int answer = ErrorReporter.showConfirmDialog("app", "confirm_open_dfd_excel.message");
        if (answer == 0) {
            OpenURLCommand openURLCommand = new OpenURLCommand();
            try {
                openURLCommand.setURL(new File(filePath).toURI().toURL());
                openURLCommand.execute();
            } catch (MalformedURLException ex) {
                ErrorReporter.showError("app", "tell_open_fail.message");
                return;
            }
        }

    }

    /**
     * プロセスボックス階層を収集する
     * @param list ダイアグラムのリスト
     * @param diagram ダイアグラム
     * @param row 次の行
     * @param level 階層のレベル
     * @return 行番号を返す
     */
    private int collectHierarchy(List list, UActivityDiagram diagram, int row,
            int level) {
        // maxLevel is raised before the column check, so it records the deepest level entered even
        // when that level then fails with -2.
        if (level > maxLevel) {
            maxLevel = level;
        }
        // xlsの最大列数256を超えるとエラー
        if (2 * (level + 1) + 1 >= 256) {
            // Level L needs columns 2L+1 and 2L+2. Level 126 tests 255 and passes, using columns
            // 253 and 254. Level 127 tests 257 and fails, since its name column 256 lies past the
            // last .xls column 255.
            return -2;
        }

        List pbList = DataFlowUtil.getSortedProcessBoxesByID(diagram);

        // Header cells for this level are added only if the diagram has at least one box and the
        // level has no header yet.
        createHeaderCells(pbList.size(), level);

        for (int i = 0; i < pbList.size(); ++i) {
            // list is replaced at each level 0 box, so it holds every subdiagram entered below the
            // current top-level box. Meeting any of them again anywhere in that subtree yields -1.
            if (level == 0) {
                list = new ArrayList();
            }
            USubactivityState pb = (USubactivityState) pbList.get(i);
            // The row may already exist. A box with a non-empty submachine does not advance row,
            // so its first child is written on the same row in the next column pair.
            HSSFRow row_ = sheet.getRow(row);
            if (row_ == null) {
                row_ = sheet.createRow(row);
            }

            // Boxes without the jude.dfd.id tagged value get an empty ID cell.
            String elementId = "";
            UTaggedValue tv = pb
                    .getTaggedValue("jude.dfd.id");
            if (tv != null) {
                elementId = tv.getValue().getBody();
            }

            // The ID of level L goes in column 2L+1 and its name in 2L+2, so level 1 uses columns
            // 3 and 4.
            HSSFCell elementIdCell = row_.createCell(2 * level + 1);
            elementIdCell.setCellValue(new HSSFRichTextString(elementId));

            HSSFCell elementNameCell = row_.createCell(2 * level + 1 + 1);
            elementNameCell.setCellValue(new HSSFRichTextString(
                    getStateName(pb)));

            // Only a box with a submachine can have children; a box without one takes a row of its
            // own.
            if (pb.getSubmachine() != null) {
                UActivityDiagram subDiagram = (UActivityDiagram) pb
                        .getSubmachine().getDiagram();
                // For a subdiagram already seen, -1 is returned at once and passed up through each
                // caller's row < 0 check.
                if (list.contains(subDiagram)) {
                    // prepare to report an error
                    return -1;
                }
                // Only a subdiagram with process boxes is entered, and the recursion returns the
                // row after its last leaf. For example, box A with children A1 and A2, starting at
                // row 3, writes A and A1 on row 3 and A2 on row 4, and returns 5.
                if (DataFlowUtil.getAllProcessBox(subDiagram).size() > 0) {
                    list.add(subDiagram);
                    row = collectHierarchy(list, subDiagram, row, level + 1);
                    if (row < 0) {
                        return row;
                    }
                } else {

                    // 必ず行を作成する
                    ++row;
                }

            } else {
                // 必ず行を作成する
                ++row;
            }
        }

        // The result is one past the last data row. execute passes it to applyBorders and
        // mergeVerticalCells as their exclusive end.
        return row;
    }

    /**
     * ヘッダーセルを作成する
     * @param processBoxesCount 実際に存在するプロセスボックスの数
     * @param level 階層のレベル
     */
    private void createHeaderCells(int processBoxesCount, int level) {
        // Returns without touching the sheet when the diagram has no process boxes.
        if (processBoxesCount == 0) {
            return;
        }

        // Rows 1 and 2 are always created together, so checking row 1 alone shows whether both
        // exist.
        HSSFRow row2 = sheet.getRow(1);
        HSSFRow row3 = sheet.getRow(2);
        // ヘッダー行がまだなければ作成する
        if (sheet.getRow(1) == null) {
            row2 = sheet.createRow(1);
            row3 = sheet.createRow(2);
        }

        // The level's ID cell in row 1 marks whether the level already has headers. Each level is
        // styled once, even though collectHierarchy calls this for every subdiagram at that level.
        if (row2.getCell(2 * level + 1) == null) {

            HSSFCell elementNumberCell = row2
                    .createCell(2 * level + 1);

            // Each of the four header cells gets its own style so that together they draw a medium
            // frame around the level's two columns. Row 1 carries the top and outer sides, and row
            // 2 the bottom, with a thin line between the rows and a dashed line between ID and
            // name.
            HSSFCellStyle cellStyle = workbook.createCellStyle();
            //青色で塗りつぶされたセルのスタイルを作る。
            cellStyle.setFillForegroundColor(
                    HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle.setBorderLeft(borderStyle);
            cellStyle.setBorderTop(borderStyle);
            cellStyle.setVerticalAlignment(VerticalAlignment.TOP);

            // The level label is the configured prefix followed by the level number, so level 2
            // shows the prefix and then 2.
            elementNumberCell.setCellValue(new HSSFRichTextString(
                    headerPrefix + level));
            elementNumberCell.setCellStyle(cellStyle);

            HSSFCell elementNameCell = row2
                    .createCell(2 * level + 1 + 1);

            HSSFCellStyle cellStyle2 = workbook.createCellStyle();
            //青色で塗りつぶされたセルのスタイルを作る。
            cellStyle2.setFillForegroundColor(
                    HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle2.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle2.setBorderTop(borderStyle);
            cellStyle2.setBorderRight(borderStyle);
            cellStyle2.setVerticalAlignment(VerticalAlignment.TOP);

            // The name cell holds empty text; the merge below joins it with the level label cell.
            elementNameCell.setCellValue(new HSSFRichTextString(""));
            elementNameCell.setCellStyle(cellStyle2);

            HSSFCell elementNumberCell3 = row3
                    .createCell(2 * level + 1);

            HSSFCellStyle cellStyle3 = workbook.createCellStyle();
            //青色で塗りつぶされたセルのスタイルを作る。
            cellStyle3.setFillForegroundColor(
                    HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle3.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle3.setBorderLeft(borderStyle);
            cellStyle3.setBorderRight(BorderStyle.DASHED);
            cellStyle3.setBorderTop(BorderStyle.THIN);
            cellStyle3.setBorderBottom(borderStyle);
            cellStyle3.setVerticalAlignment(VerticalAlignment.TOP);

            elementNumberCell3.setCellValue(new HSSFRichTextString(
                    headerLeftLabel));
            elementNumberCell3.setCellStyle(cellStyle3);

            HSSFCell elementNameCell4 = row3
                    .createCell(2 * level + 1 + 1);

            HSSFCellStyle cellStyle4 = workbook.createCellStyle();
            //青色で塗りつぶされたセルのスタイルを作る。
            cellStyle4.setFillForegroundColor(
                    HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle4.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle4.setBorderTop(BorderStyle.THIN);
            cellStyle4.setBorderBottom(borderStyle);
            cellStyle4.setBorderRight(borderStyle);
            cellStyle4.setVerticalAlignment(VerticalAlignment.TOP);

            elementNameCell4.setCellValue(new HSSFRichTextString(
                    headerRightLabel));
            elementNameCell4.setCellStyle(cellStyle4);

            // Merges the two row 1 cells, so the level label spans the ID and name columns of this
            // level.
            RegionUtil.mergeRegion(sheet, 1, 1, 2 * level + 1, 2
                    * level + 1 + 1);
        }
    }

    /**
     * 保存ダイアログを作成する。
     * @return 保存ダイアログ
     */
    private SaveDialog createSaveDialog() {
        // The dialog opens in the last used directory, which execute updates after each chosen
        // file.
        String path = AppContext.getCurrentDirectory();
        SaveDialog dlg = AppContext.dialogFactory.createSaveDialog(
                path, "Save Dialog");
        dlg.setFileFilter(getFileType(), getFileDescription());
        // Proposes the diagram's file name in that directory; execute appends .xls later if the
        // chosen name lacks it.
        dlg.setSelectedFile(new File(path + File.separator
                + diagram.getFileNameString()));
        return dlg;
    }

    /**
     * 罫線を設定する
     * @param row 次の行
     */
    private void applyBorders(int row) {
        // 1 is the value execute passes when the root diagram had no process boxes, so there are
        // no data rows.
        if (row == 1) {
            // ダイアグラムが存在しない
            return;
        }

        // 先頭行
        {
            // For row 3, the first data row, each level gets a medium left edge on its ID cell and
            // a dashed left plus medium right edge on its name cell.
            HSSFCellStyle cellStyle1 = workbook.createCellStyle();
            cellStyle1.setBorderLeft(borderStyle);
            cellStyle1.setVerticalAlignment(VerticalAlignment.TOP);

            HSSFCellStyle cellStyle2 = workbook.createCellStyle();
            cellStyle2.setBorderLeft(BorderStyle.DASHED);
            cellStyle2.setBorderRight(borderStyle);
            cellStyle2.setVerticalAlignment(VerticalAlignment.TOP);

            // Cells missing from a row are created here. Examples are the level 0 pair on a row
            // that starts with a child box, or deeper pairs after a leaf. This gives every data
            // row cells from column 1 to 2*maxLevel+2, which mergeVerticalCells relies on. Values
            // are kept; only the style is replaced.
            HSSFRow headerRow = sheet.getRow(3);

            for (int level = 0; level <= maxLevel; ++level) {
                HSSFCell cell1 = headerRow.getCell(2 * level + 1);
                if (cell1 == null) cell1 = headerRow.createCell(2 * level + 1);
                cell1.setCellStyle(cellStyle1);

                HSSFCell cell2 = headerRow.getCell(2 * level + 1 + 1);
                if (cell2 == null) cell2 = headerRow.createCell(2 * level
                                            + 1 + 1);
                cell2.setCellStyle(cellStyle2);
            }
        }

        // 中程
        {
            // Middle rows add a thin top line between entries. The same two style objects are
            // shared by every cell in these rows, so the method creates six styles in all.
            HSSFCellStyle cellStyleMain1 = workbook.createCellStyle();
            cellStyleMain1.setBorderLeft(borderStyle);
            cellStyleMain1.setBorderTop(BorderStyle.THIN);
            cellStyleMain1.setVerticalAlignment(VerticalAlignment.TOP);

            HSSFCellStyle cellStyleMain2 = workbook.createCellStyle();
            cellStyleMain2.setBorderLeft(BorderStyle.DASHED);
            cellStyleMain2.setBorderRight(borderStyle);
            cellStyleMain2.setBorderTop(BorderStyle.THIN);
            cellStyleMain2.setVerticalAlignment(VerticalAlignment.TOP);

            // Covers rows 4 to row-2. With one data row (row 4) or two (row 5), this loop does not
            // run.
            for (int i = 4; i < row - 1; ++i) {
                for (int level = 0; level <= maxLevel; ++level) {
                    HSSFRow row_ = sheet.getRow(i);

                    HSSFCell cellMain1 = row_.getCell(2 * level + 1);
                    if (cellMain1 == null) cellMain1 = row_.createCell(2 * level + 1);
                    cellMain1.setCellStyle(cellStyleMain1);

                    HSSFCell cellMain2 = row_.getCell(2 * level + 1 + 1);
                    if (cellMain2 == null) cellMain2 = row_.createCell(2 * level + 1 + 1);
                    cellMain2.setCellStyle(cellStyleMain2);

                }
            }
        }

        // 最後の行
        {
            // The last data row adds a medium bottom edge. With only one data row this is row 3
            // again, and these styles replace the first-row ones.
            HSSFCellStyle cellStyle1 = workbook.createCellStyle();
            cellStyle1.setBorderLeft(borderStyle);
            cellStyle1.setBorderTop(BorderStyle.THIN);
            cellStyle1.setBorderBottom(borderStyle);
            cellStyle1.setVerticalAlignment(VerticalAlignment.TOP);

            HSSFCellStyle cellStyle2 = workbook.createCellStyle();
            cellStyle2.setBorderLeft(BorderStyle.DASHED);
            cellStyle2.setBorderRight(borderStyle);
            cellStyle2.setBorderTop(BorderStyle.THIN);
            cellStyle2.setBorderBottom(borderStyle);
            cellStyle2.setVerticalAlignment(VerticalAlignment.TOP);

            // The row index row-1 is the last data row written by collectHierarchy.
            HSSFRow headerRow = sheet.getRow(row - 1);

            for (int level = 0; level <= maxLevel; ++level) {
                HSSFCell cell1 = headerRow.getCell(2 * level + 1);
                if (cell1 == null) cell1 = headerRow.createCell(2 * level + 1);
                cell1.setCellStyle(cellStyle1);

                HSSFCell cell2 = headerRow.getCell(2 * level + 1 + 1);
                if (cell2 == null) cell2 = headerRow.createCell(2 * level
                                            + 1 + 1);
                cell2.setCellStyle(cellStyle2);
            }
        }
    }

    /**
     * 垂直方向のセルを結合する
     * @param row 次の行
     */
    private void mergeVerticalCells(int row) {
        // Same no-data value as in applyBorders.
        if (row == 1) {
            // ダイアグラムが存在しない
            return;
        }
        // For each level, the method finds a non-empty name, extends a run downward over rows
        // where that name column is empty, and merges the run in both the ID and name columns.
        for (int level = 0; level <= maxLevel; ++level) {

            for (int i = 3; i < row; ++i) {
                // Rows 3 to row-1 and their cells up to column 2*maxLevel+2 exist because
                // applyBorders created them. A blank cell reads as empty text here.
                HSSFCell cell = sheet.getRow(i).getCell(
                        2 * level + 1 + 1);
                if (!cell.getRichStringCellValue().equals(
                        new HSSFRichTextString(""))) {
                    // Example with rows 3: A/A1, 4: blank/A2, 5: B. At level 0, i=3 finds A; row 4
                    // is empty and row 5 holds B, so end is 5 and rows 3 to 4 of columns 1 and 2
                    // are merged.
                    int end = i + 1;
                    for (; end < row; ++end) {
                        HSSFRow r = sheet.getRow(end);
                        HSSFCell c = r.getCell(2 * level + 1 + 1);

                        // At level 0, only the name column decides where a run ends. Deeper levels
                        // also stop where any shallower name is set.
                        if (level == 0) {
                            if (!c.getRichStringCellValue().equals(
                                    new HSSFRichTextString(""))) {
                                break;
                            }
                        } else {
                            if (!c.getRichStringCellValue().equals(
                                    new HSSFRichTextString(""))) {
                                break;
                            } else {
                                // A row that starts a new parent ends the run. At level 1 in the
                                // example, i=4 finds A2, and row 5 has an empty level 1 name but B
                                // at level 0. isRowBlank is therefore false, and A2 is not merged
                                // down into B's row.
                                if (!isRowBlank(r, level)) {
                                    break;
                                }
                            }
                        }
                    }
                    // Runs of one row are left unmerged.
                    if (end - i > 1) {
                        RegionUtil.mergeRegion(sheet, i, end - 1, 2
                                * level + 1, 2 * level + 1);
                        RegionUtil.mergeRegion(sheet, i, end - 1, 2
                                * level + 1 + 1, 2 * level + 1 + 1);
                    }
                }
            }
        }
    }

    /**
     * 指定した行が空かどうかを判定する
     * @param r 行
     * @param level 階層のレベル
     * @return 空のときtrueを返す
     */
    private boolean isRowBlank(HSSFRow r, int level) {
        // For level 3 this reads columns 6, 4 and 2, the name columns of levels 2, 1 and 0. At
        // level 1 only column 2, the level 0 name column, is read.
        for (int i = 1; i <= level; ++i) {
            HSSFCell cell = r.getCell(2 * (level - i) + 1 + 1);
            if (!cell.getRichStringCellValue().equals(
                    new HSSFRichTextString(""))) {
                return false;
            }
        }
        // With level 0 the loop never runs and the row counts as blank; mergeVerticalCells calls
        // this only for levels above 0.
        return true;
    }

    /**
     * ファイルの拡張子
     */
    protected String getFileExtension() {
        // execute appends this to a chosen path that does not already end with it; being
        // protected, it can be overridden together with the other two file methods.
        return ".xls";
    }

    /**
     * ファイルのType
     */
    protected String getFileType() {
        // Passed with getFileDescription to the save dialog's file filter in createSaveDialog.
        return "xls";
    }

    /**
     * ファイルの説明
     */
    protected String getFileDescription() {
        return "Excel of Microsoft Office 1997-2002";
    }

    /**
     * 列幅の値を自動調整
     * @param colIndex 列インデックス
     */
    private void autoFitColumn(int colIndex) {
        // The int holds the character '0'. Its width in the workbook's first font becomes the unit
        // for column widths, and every measured text also gets a '0' appended, so its width
        // includes one extra '0'.
        final int END_OF_STRING = '0';
        // テキスト幅を測定するためのContextを作成
        FontRenderContext frc = new FontRenderContext(null, true, true);
        HSSFWorkbook wb = workbook;
        HSSFFont font = wb.getFontAt((short) 0);

        // 1文字分の長さを取得しておく。
        AttributedString strAttrDef = new AttributedString(""
                + ((char) END_OF_STRING));
        strAttrDef.addAttribute(TextAttribute.FAMILY, font.getFontName());
        strAttrDef.addAttribute(TextAttribute.SIZE, new Float(font
                .getFontHeightInPoints()));
        TextLayout layoutDef = new TextLayout(strAttrDef.getIterator(), frc);
        // The advance is truncated to a whole number before use as the divisor. A text 70 units
        // wide against a 7-unit '0' counts as 10 letters.
        int oneLetterSize = (int) layoutDef.getAdvance();

        // 最大の文字数を繰り返し実行中に記録しておく。
        double maxNumOfLetters = -1;
        // maxNumOfLetters keeps the widest text seen so far in this column over all rows, the
        // title and header rows included.
        Iterator rowItr = sheet.rowIterator();
        while (rowItr.hasNext()) {
            HSSFRow row = (HSSFRow) rowItr.next();
            HSSFCell cell = row.getCell(colIndex);
            if (cell == null) {
                continue;
            }
            HSSFCellStyle style = cell.getCellStyle();
            HSSFFont cur = wb.getFontAt(style.getFontIndex());

            // 入力されている文字列を取得
            if (cell.getCellTypeEnum() == CellType.STRING) {
                HSSFRichTextString richTextString = cell
                        .getRichStringCellValue();
                String[] splitString = richTextString.getString().split("\\n");
                // splitにより"aaa\nbbb"→"aaa","bbb"のように分割される
                for (int i = 0; i < splitString.length; ++i) {
                    AttributedString attrStr = new AttributedString(
                            splitString[i] + ((char) END_OF_STRING));
                    attrStr.addAttribute(TextAttribute.FAMILY, cur.getFontName());
                    // A line whose default-charset bytes outnumber its chars is measured at a
                    // fixed 13 points instead of the cell font size. Under UTF-8, for example, one
                    // kanji gives three bytes against one char.
                    if (containsMultiByte(splitString[i])) {
                        attrStr.addAttribute(TextAttribute.SIZE,
                                new Float(13f));
                    } else {
                        attrStr.addAttribute(TextAttribute.SIZE,
                                new Float(cur.getFontHeightInPoints()));
                    }
                    if (cur.getBold()) {
                        attrStr.addAttribute(TextAttribute.WEIGHT,
                                TextAttribute.WEIGHT_BOLD);
                    }
                    // セルに設定されているフォントがセル全体に適用されるとは限らない
                    if (richTextString.numFormattingRuns() > 0) {
                        // Per-character font runs override family and size for that one character;
                        // font index 0 is left as set above. j counts positions within the current
                        // line.
                        for (int j = 0; j < splitString[i].length(); ++j) {
                            short idx = richTextString.getFontAtIndex(j);
                            if (idx != 0) {
                                HSSFFont fontAt = wb.getFontAt(idx);
                                attrStr.addAttribute(TextAttribute.FAMILY,
                                        fontAt.getFontName(), j, j + 1);
                                attrStr.addAttribute(TextAttribute.SIZE,
                                        new Float(fontAt
                                                .getFontHeightInPoints()), j,
                                        j + 1);
                            }
                        }
                    }
                    TextLayout layout = new TextLayout(attrStr.getIterator(),
                            frc);
                    // The width is counted in multiples of the '0' width measured above.
                    maxNumOfLetters = Math.max(maxNumOfLetters, layout
                            .getAdvance()
                            / oneLetterSize);
                }
            }
            else {
                String value = null;
                if (cell.getCellTypeEnum() == CellType.NUMERIC) {// 数値
                    // The cell's data format string is looked up, and its double quotes are
                    // removed before use as a DecimalFormat pattern.
                    String formatStr = wb.createDataFormat().getFormat(
                            style.getDataFormat()).replaceAll("\"", "");
                    double numeric = cell.getNumericCellValue();
                    try {
                        // フォーマットに問題があり、フォーマットパターンとして
                        // 解析できなかった場合、通常の数値文字列として取得する。
                        NumberFormat nf = null;
                        // General maps to DecimalFormat's default-locale pattern. Any pattern
                        // DecimalFormat rejects falls back, in the catch, to the number's plain
                        // string form.
                        if ("General".equals(formatStr)) {
                            nf = new DecimalFormat();
                        } else {
                            nf = new DecimalFormat(formatStr);
                        }
                        value = nf.format(numeric);
                    } catch (Exception e) {
                        value = "" + numeric;
                    }
                }
                else if (cell.getCellTypeEnum() == CellType.BOOLEAN) {// 真偽値
                    value = String.valueOf(cell.getBooleanCellValue());
                }

                AttributedString attrStr = new AttributedString(value
                        + ((char) END_OF_STRING));
                attrStr.addAttribute(TextAttribute.FAMILY, cur.getFontName());// フォントの種類
                attrStr.addAttribute(TextAttribute.SIZE, new Float(cur
                        .getFontHeightInPoints()));// フォントの大きさ
                TextLayout layout = new TextLayout(attrStr.getIterator(), frc);
                maxNumOfLetters = Math.max(maxNumOfLetters, layout.getAdvance()
                        / oneLetterSize);
            }

            // 列幅を調節
            if (maxNumOfLetters != -1) {
                // POI column width is in 1/256 of a character, so 10 letters give 2560. Because
                // the width is set inside the row loop, each row with a cell here updates it to
                // the running maximum, and the last such row leaves the widest value.
                sheet.setColumnWidth(colIndex, (short) (maxNumOfLetters * 256));
            }
        }

    }

    /**
     * マルチバイト文字の存否をチェックする
     * @param splitString split済みの文字列
     * @return 存在するときtrueを返す。
     */
    private boolean containsMultiByte(String splitString) {
        // Null or empty text counts as not multi-byte. getBytes uses the platform default charset,
        // so the answer depends on it; ASCII text gives equal counts and false.
        if (splitString != null && !"".equals(splitString)) {
            byte[] sString = splitString.getBytes();
            if (sString.length > splitString.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param state 状態
     * @return 状態の名前
     */
    private String getStateName(USubactivityState state) {
        String name = state.getNameString();
        // Line breaks in a state name become spaces, so each name cell holds a single line.
        return name.replaceAll("\n", " ");
    }
}
