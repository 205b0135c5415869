/*
 * A plain JTable for the version list that only takes its model at construction.
 */
package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * 版の一覧を表示するテーブルです。
 */
@SuppressWarnings("serial")
public class VersionTable extends JTable {

    public VersionTable(TableModel model) {
        super(model);
    }
}
