/*
 * Writes a relation-count matrix to a workbook, one sheet per entry of
 * MatrixUtilities.RELATION_KINDS, using the kind as the sheet name. Each SheetWriter builds two
 * shared styles and fills a header row of column names. It then writes one row per row element,
 * with counts from MatrixUtilities.countRelations, and calls finish to set the print area.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 行の要素と列の要素のマトリクスを、関係の種類ごとに一枚のシートへ書きます。<br>
 * シートの 1 行目は列の要素の名前、1 列目は行の要素の名前で、セルには行の要素から列の要素への
 * その種類の関係の数を書きます (関係が無ければ空)。
 */
public class MatrixExcelWriter {

    /**
     * ブックに関係の種類ごとのシートを書きます。
     *
     * @param book ブック
     * @param rows 行の要素 (UModelElement)
     * @param columns 列の要素 (UModelElement)
     */
    public MatrixExcelWriter(HSSFWorkbook book, List rows, List columns) {
        for (int i = 0; i < MatrixUtilities.RELATION_KINDS.length; i++) {
            // The constructor does all the work; each writer adds its sheet to the book and is
            // then dropped.
            new SheetWriter(book, MatrixUtilities.RELATION_KINDS[i]).write(rows, columns);
        }
    }

    /** 一つの関係の種類のシート。 */
    private static class SheetWriter extends ExcelSheetWriter {

        /**
         * Passed to countRelations for every cell of this sheet.
         */
        private final String relationKind;

        SheetWriter(HSSFWorkbook book, String relationKind) {
            super(book, relationKind);
            this.relationKind = relationKind;
        }

        void write(List rows, List columns) {
            // Two styles are made once per sheet and shared by every cell, rather than one per
            // cell.
            HSSFCellStyle heading = createStyle(createCellStyle(true, false, false),
                    HorizontalAlignment.CENTER, VerticalAlignment.CENTER, true);
            HSSFCellStyle value = createStyle(createCellStyle(false, false, false),
                    HorizontalAlignment.CENTER, VerticalAlignment.CENTER, false);
            HSSFRow header = createRow(0);
            // The top-left corner cell gets the heading style but no text.
            createCell(header, 0).setCellStyle(heading);
            for (int j = 0; j < columns.size(); j++) {
                HSSFCell cell = createCell(header, j + 1);
                setText(cell, ((UModelElement) columns.get(j)).getNameString());
                cell.setCellStyle(heading);
            }
            for (int i = 0; i < rows.size(); i++) {
                UModelElement rowElement = (UModelElement) rows.get(i);
                HSSFRow row = createRow(i + 1);
                HSSFCell name = createCell(row, 0);
                setText(name, rowElement.getNameString());
                name.setCellStyle(heading);
                for (int j = 0; j < columns.size(); j++) {
                    int count = MatrixUtilities.countRelations(rowElement,
                            (UModelElement) columns.get(j), relationKind);
                    HSSFCell cell = createCell(row, j + 1);
                    // A count of zero leaves the cell blank but still styled, so the borders stay
                    // unbroken.
                    if (count > 0) {
                        cell.setCellValue(count);
                    }
                    cell.setCellStyle(value);
                }
            }
            // With 2 rows and 3 columns the sheet spans rows 0 to 2 and columns 0 to 3, which
            // finish makes the print area.
            finish();
        }
    }
}
