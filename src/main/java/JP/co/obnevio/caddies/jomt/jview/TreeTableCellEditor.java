package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * ツリーテーブルの木の列の編集者。マウスの操作は木の列の位置に直して木に渡し (節の開閉と選択は
 * 木が行います)、表の編集は始めません。木が名前の編集を始めたとき (TreeTableTree.startEditingAtPath)
 * は、その行のセルを木のセルエディタで編集します: 値とイベントは木のセルエディタのものなので、
 * そのリスナーは木の中で編集したときと同じに呼ばれます。
 */
public class TreeTableCellEditor implements TableCellEditor {

    private final AliasTreeTable owner;

    /**
     * @param owner 木を持つツリーテーブル
     */
    public TreeTableCellEditor(AliasTreeTable owner) {
        this.owner = owner;
    }

    /**
     * @return 木のセルエディタ
     */
    private TreeCellEditor editor() {
        return owner.getTree().getCellEditor();
    }

    /**
     * @return 木のセルエディタが行の節に合わせて返す部品
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        JTree tree = owner.getTree();
        Object node = tree.getPathForRow(row).getLastPathComponent();
        return editor().getTreeCellEditorComponent(tree, node, isSelected, tree.isExpanded(row),
                tree.getModel().isLeaf(node), row);
    }

    @Override
    public Object getCellEditorValue() {
        return editor().getCellEditorValue();
    }

    /**
     * マウスの押下を木に渡します。
     *
     * @return 木が始めた編集 (イベントが null) なら true。マウスやキーでは false (表のセルの編集は始めません)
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
        return event == null;
    }

    @Override
    public boolean shouldSelectCell(EventObject event) {
        return editor().shouldSelectCell(event);
    }

    @Override
    public boolean stopCellEditing() {
        return editor().stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        editor().cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener listener) {
        editor().addCellEditorListener(listener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {
        editor().removeCellEditorListener(listener);
    }
}
