package JP.co.obnevio.caddies.jomt.jview;

import unnamed.DataTableModel;

/**
 * インターフェイス選択テーブルのモデル
 */
class DependencyTableModel extends DataTableModel {

    /**
     * インスタンスを構築します。
     * @param owner ダイアログのオーナー
     * @param data データ配列
     * @param columnNames カラム名配列
     */
    DependencyTableModel(InterfaceSelectDialog owner, Object[][] data,
            Object[] columnNames) {
        // The owner dialog is kept together with the row data.
        super(data, columnNames);
        this.owner = owner;
    }

    /**
     * ダイアログのオーナー
     *
     * @see #DependencyTableModel(InterfaceSelectDialog, Object[][], Object[])
     */

    private final InterfaceSelectDialog owner;

    /** {@inheritDoc} */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the check column can be edited. The name and type columns are read-only.
        if (column == 0) {
            return true;
        }
        return false;
    }
}
