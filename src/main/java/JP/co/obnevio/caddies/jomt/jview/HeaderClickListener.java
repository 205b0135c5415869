/*
 * Toggles column 0 of the owner's table model for every row when that column's header is clicked.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * インターフェイス選択ダイアログの表示列の見出しをクリックすると、
 * すべての行が選択済みならすべて外し、そうでなければすべて選択します。
 */
class HeaderClickListener extends MouseAdapter {

    final InterfaceSelectDialog owner;

    HeaderClickListener(InterfaceSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        int column = header.columnAtPoint(e.getPoint());
        // Only model column 0 reacts; converting the view index keeps this true after columns are
        // reordered. With rows [true, false], not all are set, so both become true. An empty model
        // changes nothing.
        if (column < 0 || header.getTable().convertColumnIndexToModel(column) != 0) {
            return;
        }
        boolean allSelected = true;
        for (int i = 0; i < owner.model.getRowCount(); i++) {
            if (!Boolean.TRUE.equals(owner.model.getValueAt(i, 0))) {
                allSelected = false;
                break;
            }
        }
        for (int i = 0; i < owner.model.getRowCount(); i++) {
            owner.model.setValueAt(Boolean.valueOf(!allSelected), i, 0);
        }
    }
}
