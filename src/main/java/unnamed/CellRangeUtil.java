package unnamed;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * シートのセル範囲の操作です。
 */
public final class CellRangeUtil {

    private CellRangeUtil() {
    }

    /**
     * 行 firstRow から lastRow、列 firstColumn から lastColumn のセルを 1 つに結合します。
     * 1 つのセルだけの範囲は結合しません。
     *
     * @param sheet シート
     * @param firstRow 最初の行
     * @param lastRow 最後の行
     * @param firstColumn 最初の列
     * @param lastColumn 最後の列
     */
    public static void mergeRegion(Sheet sheet, int firstRow, int lastRow, int firstColumn,
            int lastColumn) {
        if (firstRow == lastRow && firstColumn == lastColumn) {
            return;
        }
        sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
    }
}
