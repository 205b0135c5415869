package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * ツリーテーブルの木の列の編集者。マウスの操作は木の列の位置に直して木に渡し (節の開閉と選択は
 * 木が行います)、表の編集は始めません。
 */
public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private final AliasTreeTable owner;

    /**
     * @param owner 木を持つツリーテーブル
     */
    public TreeTableCellEditor(AliasTreeTable owner) {
        this.owner = owner;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        return owner.getTree();
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    /**
     * マウスの押下を木に渡します。
     *
     * @return いつも false (表のセルの編集は始めません)
     */
    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;
            for (int column = owner.getColumnCount() - 1; column >= 0; column--) {
                if (owner.getColumnClass(column) == TreeColumn.class) {
                    int x = me.getX() - owner.getCellRect(0, column, true).x;
                    MouseEvent forwarded = new MouseEvent(owner.getTree(), me.getID(), me.getWhen(),
                            me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(),
                            me.getButton());
                    owner.getTree().dispatchEvent(forwarded);
                    break;
                }
            }
        }
        return false;
    }
}
