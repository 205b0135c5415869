/*
 * Read-only model for the version list: the data and column names go to BaseTableModel, and
 * isCellEditable refuses every cell.
 */
package unnamed;

/**
 * 版の一覧のテーブルモデルです。一覧は表示するだけなので、どのセルも編集できません。
 */
@SuppressWarnings("serial")
public class VersionTableModel extends BaseTableModel {

    public VersionTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
