/*
 * Writes a requirement-table layout onto one sheet of an HSSF workbook. The rows list holds header
 * label strings that are compared with localized messages. First come stacked rows for system name
 * and table name, then a blank row, a row of column titles and a row of placeholder variables.
 * setRows must be called before exportTable, which freezes the top rows if enabled and calls
 * finish.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 要件テーブルをExportするクラス
 */
public class RequirementTableExporter extends ExcelSheetWriter {

    /**
     * Label strings in the order chosen; each one is matched against message keys to decide what
     * gets written.
     */
    private List rows;

    /**
     * コンストラクタ
     * 
     * @param book
     *            ブック
     * @param sheetName
     *            シート名
     */
    public RequirementTableExporter(HSSFWorkbook book, String sheetName) {
        super(book, sheetName);
    }

    /**
     * エクスポートする行を設定する。
     * 
     * @param rows
     *            行リスト
     */
    public void setRows(List rows) {
        this.rows = rows;
    }

    /**
     * 要件テーブルをエクスポートする。
     */
    public void exportTable() {
        // Columns are kept narrow, so field width comes from how many columns each field spans.
        sheet.setDefaultColumnWidth(2);
        // row stays 0, while diff counts the header rows written above the table.
        int row = 0;
        int diff = 0;
        // 開始線
        BorderStyle topBorder = BorderStyle.THICK;

        String mIDlStr = message("ui.table.export.requirement_table.header.system_name.label");
        String mTitlelStr = message("ui.table.export.requirement_table.header.table_name.label");
        for (int j = 0; j < rows.size(); j++) {
            String str = (String) rows.get(j);
            topBorder = BorderStyle.THICK; // 太線
            if (str.equals(mIDlStr)) {
                List ltblTool = rows;
                // The first of the two header rows gets a thin bottom border and the second a
                // thick one. E.g. for [system name, table name], j=0 finds the table name at index
                // 1 > 0 and uses THIN; j=1 finds the system name at 0, not > 1, and keeps THICK.
                if (ltblTool.indexOf(mTitlelStr) > j) {
                    topBorder = BorderStyle.THIN; // 細線
                }
                writeHeaderRow(row + diff, label("title.system.name"), label("variable.system.name"), topBorder);
                diff++;
            } else if (str.equals(mTitlelStr)) {
                List ltblTool = rows;
                if (ltblTool.indexOf(mIDlStr) > j) {
                    topBorder = BorderStyle.THIN; // 細線
                }
                writeHeaderRow(row + diff, label("title.requirement_table.table_name"), label(
                        "variable.each_requirement_table"), topBorder);
                diff++;
            }
        }

        // ヘッダー
        writeRequirementRows(row + diff + 1);

        // With two header rows (diff 2), row 2 is blank, titles are on row 3 and placeholders on
        // row 4; the freeze at row 4 keeps rows 0-3 in view.
        if (freezePane) {
            sheet.createFreezePane(0, row + diff + 2);
        }

        finish();
    }

    /**
     * Columns 0-3 hold the merged title cell and columns 4-15 the merged value cell.
     */
    private void writeHeaderRow(int i, String str1, String str2, BorderStyle border) {
        HSSFRow row = createRow(i);
        writeLeftHeaderCells(row, str1, border);
        writeDataRowCells(row, str2, border);
    }

    private void writeLeftHeaderCells(HSSFRow row, String title, BorderStyle border) {
        HSSFCell cell;
        HSSFCellStyle style = createCellStyle(true, false, false);
        style = createStyle(style, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, true);
        style.setBorderBottom(border);
        String str = null;
        // Each cell in the span is styled so the bottom border runs across the merged region; only
        // column 0 gets text.
        for (int i = 0; i < 4; i++) {
            cell = createCell(row, i);

            if (i == 0) {
                str = title;
                setText(cell, str);
            }
            cell.setCellStyle(style);
        }
        cell = createCell(row, 3);

        style.setBorderRight(BorderStyle.THIN);
        cell.setCellStyle(style);

        mergeRegion(row.getRowNum(), 0, row.getRowNum(), 3);
    }

    private void writeDataRowCells(HSSFRow row, String title, BorderStyle border) {
        HSSFCell cell;
        HSSFCellStyle style = createCellStyle(false, false, false);
        style = createStyle(style, HorizontalAlignment.LEFT, VerticalAlignment.TOP, false);
        style.setBorderBottom(border);
        style.setWrapText(true);
        String str = null;
        // Cells 4 to 15 share one wrapping style; text goes in column 4 and a thick right border
        // at column 15 closes the table edge.
        for (int i = 0; i < 12; i++) {
            cell = createCell(row, i + 4);
            if (i == 0) {
                str = title;
                setText(cell, str);
            }

            cell.setCellStyle(style);
        }
        cell = createCell(row, 15);
        style.setBorderRight(BorderStyle.THICK);
        cell.setCellStyle(style);

        mergeRegion(row.getRowNum(), 4, row.getRowNum(), 15);
    }

    private void writeRequirementRows(int i) {
        // Titles go on row i and placeholders on row i+1; diff is the next free column.
        HSSFRow row = createRow(i++);
        HSSFRow style = createRow(i);
        int diff = 0;
        boolean f = false;
        for (int j = 0; j < rows.size(); j++) {
            // f is true only for the last list entry, whether or not that entry produces a column.
            if (j == rows.size() - 1) {
                f = true;
            }
            String rowStr = ((String) rows.get(j)).toString();
            // Entries that match none of the four column labels, such as the header labels, add no
            // column.
            if (rowStr.equals(message("ui.table.export.requirement_table.header.no.label"))) {
                writeColumns(row, true, diff, 1, label("title.row_number"), f);
                // Only the placeholder call's return advances diff; the title call starts at the
                // same column, so both rows line up. Spans are 1, 5, 10 and 20 columns.
                diff += writeColumns(style, false, diff, 1, label("variable.row_number"), f);
                // diff - 1 is the last column the number field used in the placeholder row, and
                // that cell is right-aligned.
                HSSFCellStyle cellStyle = style.getCell((short) (diff - 1)).getCellStyle();
                applyAlignment(cellStyle, HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
            } else if (rowStr.equals(message("ui.table.export.requirement_table.header.id.label"))) {
                writeColumns(row, true, diff, 5, label("title.requirement_table.id"), f);
                diff += writeColumns(style, false, diff, 5, label("variable.each_requirement_id"), f);
            } else if (rowStr.equals(message("ui.table.export.requirement_table.header.name.label"))) {
                writeColumns(row, true, diff, 10, label("title.requirement_table.name"), f);
                diff += writeColumns(style, false, diff, 10, label("variable.each_requirement_name"), f);
            } else if (rowStr.equals(message("ui.table.export.requirement_table.header.text.label"))) {
                writeColumns(row, true, diff, 20, label("title.requirement_table.text"), f);
                diff += writeColumns(style, false, diff, 20, label("variable.each_requirement_text"), f);
            }
        }
    }
}
