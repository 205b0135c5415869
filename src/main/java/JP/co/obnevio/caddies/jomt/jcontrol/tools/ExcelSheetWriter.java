package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * ブックの一枚のシートに表を書く Excel 出力の基底クラスです。<br>
 * 行・セル・スタイル・結合の作成と、ラベルやメッセージの読み出しを受け持ちます。
 */
public abstract class ExcelSheetWriter {

    /** 書き込み先のブック */
    protected HSSFWorkbook book;

    /** 書き込み先のシート */
    protected HSSFSheet sheet;

    /** 見出しの行をスクロールしても見えるよう固定するなら true */
    protected boolean freezePane = true;

    /**
     * ブックに新しいシートを作ります。
     *
     * @param book ブック
     * @param sheetName シート名
     */
    public ExcelSheetWriter(HSSFWorkbook book, String sheetName) {
        this.book = book;
        this.sheet = book.createSheet(sheetName);
    }

    /**
     * 画面の表示に使うメッセージを引きます。
     *
     * @param key キー
     * @return メッセージ。なければキー
     */
    protected String message(String key) {
        String value = SystemSettings.getMessageResource().getString(key);
        return value != null ? value : key;
    }

    /**
     * シートに書くラベルを引きます。
     *
     * @param key キー
     * @return ラベル。なければキー
     */
    protected String label(String key) {
        return message(key);
    }

    /**
     * 行を返します。まだなければ作ります。
     *
     * @param index 行番号 (0 から)
     * @return 行
     */
    protected HSSFRow createRow(int index) {
        HSSFRow row = sheet.getRow(index);
        return row != null ? row : sheet.createRow(index);
    }

    /**
     * セルを返します。まだなければ作ります。
     *
     * @param row 行
     * @param column 列番号 (0 から)
     * @return セル
     */
    protected HSSFCell createCell(HSSFRow row, int column) {
        HSSFCell cell = row.getCell(column);
        return cell != null ? cell : row.createCell(column);
    }

    /**
     * 指定の書体のフォントを持つ新しいスタイルを作ります。
     *
     * @param bold 太字
     * @param italic 斜体
     * @param underline 下線
     * @return スタイル
     */
    protected HSSFCellStyle createCellStyle(boolean bold, boolean italic, boolean underline) {
        HSSFFont font = book.createFont();
        font.setBold(bold);
        font.setItalic(italic);
        font.setUnderline(underline ? HSSFFont.U_SINGLE : HSSFFont.U_NONE);
        HSSFCellStyle style = book.createCellStyle();
        style.setFont(font);
        return style;
    }

    /**
     * スタイルに配置と細い罫線を設定します。見出しのセルなら灰色で塗ります。
     *
     * @param style スタイル
     * @param horizontal 横の配置
     * @param vertical 縦の配置
     * @param heading 見出しのセルなら true
     * @return 同じスタイル
     */
    protected HSSFCellStyle createStyle(HSSFCellStyle style, HorizontalAlignment horizontal,
            VerticalAlignment vertical, boolean heading) {
        applyAlignment(style, horizontal, vertical);
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        if (heading) {
            style.setFillForegroundColor(HSSFColorPredefined.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        return style;
    }

    /**
     * スタイルの配置を設定します。
     *
     * @param style スタイル
     * @param horizontal 横の配置
     * @param vertical 縦の配置
     */
    protected void applyAlignment(HSSFCellStyle style, HorizontalAlignment horizontal,
            VerticalAlignment vertical) {
        style.setAlignment(horizontal);
        style.setVerticalAlignment(vertical);
    }

    /**
     * セルに文字列を書きます。
     *
     * @param cell セル
     * @param text 文字列
     */
    protected void setText(HSSFCell cell, String text) {
        cell.setCellValue(new HSSFRichTextString(text));
    }

    /**
     * セルの範囲を結合します。
     *
     * @param firstRow 最初の行
     * @param firstColumn 最初の列
     * @param lastRow 最後の行
     * @param lastColumn 最後の列
     */
    protected void mergeRegion(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
    }

    /**
     * 行の列 column から width 列を結合した一つの欄を書きます。見出しなら太字で灰色に塗り中央に、
     * 値なら左上に寄せて折り返します。最後の欄は右端を太線で閉じます。
     *
     * @param row 行
     * @param heading 見出しの欄なら true
     * @param column 最初の列
     * @param width 列の数
     * @param text 文字列
     * @param last 表の最後の欄なら true
     * @return 使った列の数
     */
    protected int writeColumns(HSSFRow row, boolean heading, int column, int width, String text,
            boolean last) {
        HSSFCellStyle style = createCellStyle(heading, false, false);
        if (heading) {
            createStyle(style, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, true);
        } else {
            createStyle(style, HorizontalAlignment.LEFT, VerticalAlignment.TOP, false);
            style.setWrapText(true);
        }
        if (last) {
            style.setBorderRight(BorderStyle.THICK);
        }
        for (int i = 0; i < width; i++) {
            HSSFCell cell = createCell(row, column + i);
            if (i == 0) {
                setText(cell, text);
            }
            cell.setCellStyle(style);
        }
        if (width > 1) {
            mergeRegion(row.getRowNum(), column, row.getRowNum(), column + width - 1);
        }
        return width;
    }

    /**
     * 書き終えたシートの印刷範囲を書いた行と列に合わせ、横一ページに収めます。
     */
    protected void finish() {
        int lastRow = sheet.getLastRowNum();
        int lastColumn = 0;
        for (int i = sheet.getFirstRowNum(); i <= lastRow; i++) {
            HSSFRow row = sheet.getRow(i);
            if (row != null && row.getLastCellNum() > lastColumn) {
                lastColumn = row.getLastCellNum();
            }
        }
        if (lastColumn == 0) {
            return;
        }
        book.setPrintArea(book.getSheetIndex(sheet), 0, lastColumn - 1, 0, lastRow);
        sheet.setAutobreaks(true);
        sheet.getPrintSetup().setFitWidth((short) 1);
        sheet.getPrintSetup().setFitHeight((short) 0);
    }
}
