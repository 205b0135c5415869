/*
 * Table model that keeps one key column read-only and sorts rows by the string form of a chosen
 * column, breaking ties by the key column. sortRows reorders the underlying data vector in place
 * and then fires a full data change so that views redraw.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * 行データの配列を持ち、列で並べ替えられるテーブルモデルです。
 * キー列は行を識別する列で、編集できず、並べ替えで値が等しい行の順を決めます。
 */
@SuppressWarnings("serial")
public class BaseTableModel extends DataTableModel {

    /**
     * -1 means there is no key column: it then matches no column in isCellEditable, and ties are
     * not broken.
     */
    private int keyColumn = -1;

    public BaseTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    /**
     * @param keyColumn キー列の番号。無ければ -1
     */
    public void setKeyColumn(int keyColumn) {
        this.keyColumn = keyColumn;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != keyColumn && super.isCellEditable(row, column);
    }

    /**
     * 行を列の値の文字列順に並べ替えます。値が等しい行はキー列の値の順です。
     *
     * @param column 列の番号
     */
    public void sortRows(final int column) {
        // Rows are compared by their toString text, so numbers sort as text, e.g. "10" comes
        // before "9"; Collections.sort is stable, so without a key tied rows keep their earlier
        // order.
        Collections.sort((Vector) getDataVector(), new Comparator() {
            public int compare(Object o1, Object o2) {
                Vector r1 = (Vector) o1;
                Vector r2 = (Vector) o2;
                int result = text(r1, column).compareTo(text(r2, column));
                if (result == 0 && keyColumn >= 0) {
                    result = text(r1, keyColumn).compareTo(text(r2, keyColumn));
                }
                return result;
            }
        });
        // The data vector was changed directly, so without this event views would keep showing the
        // old row order.
        fireTableDataChanged();
    }

    private static String text(Vector row, int column) {
        Object value = row.get(column);
        // A null cell sorts as the empty string, ahead of any non-empty text.
        return value != null ? value.toString() : "";
    }
}
