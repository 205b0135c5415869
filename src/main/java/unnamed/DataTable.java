/*
 * Shows a table model in a JTable whose header won't let users drag columns into another order.
 */
package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * 行データのテーブルモデルを表示するテーブルです。列の並べ替えはできません。
 */
@SuppressWarnings("serial")
public class DataTable extends JTable {

    public DataTable(TableModel model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
    }
}
