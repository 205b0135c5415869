/*
 * Stores the merge dialog's column order in the shared preferences each time a column is moved.
 * Each move reads the conflict table's current order and saves it under the owner's header key.
 * Added, removed, margin and selection events do nothing.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnOrderListener implements TableColumnModelListener {
    final FlexibleMergeDialog owner;
    ColumnOrderListener(FlexibleMergeDialog owner) {
        this.owner = owner;
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    /**
     * カラムの並び順変更のイベントを補足し、
     * 並び順の設定値を書き出す.
     */
    public void columnMoved(TableColumnModelEvent e) {
        String key = owner.getTableHeaderKey();
        String value = owner.conflictTable.getColumnOrder();
        // The whole order string is written again on every move, replacing the earlier value for
        // this key.
        AppContext.preferences.setValue(key, value);
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }
}
