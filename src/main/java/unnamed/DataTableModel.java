/*
 * Table model over a row array that reports each column's class from its data, so Swing picks
 * matching renderers.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * 行データの配列を持つテーブルモデルです。
 * 列のクラスはその列の最初の null でない値のクラスなので、真偽値の列はチェックボックスで表示されます。
 */
@SuppressWarnings("serial")
public class DataTableModel extends DefaultTableModel {

    public DataTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public Class getColumnClass(int column) {
        // Scans top-down and returns the class of the first non-null value; a column of null then
        // Boolean gives Boolean.class, and an all-null or empty column gives Object.class.
        for (int row = 0; row < getRowCount(); row++) {
            Object value = getValueAt(row, column);
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }
}
