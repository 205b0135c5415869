/*
 * An AliasTreeView used as the renderer for the tree column of AliasTreeTable. It is sized to the
 * table's full height and painted shifted up, so only the row being rendered falls inside the
 * cell. getTableCellRendererComponent sets rowIndex, the colours and focusBorder, which paint then
 * reads, so each paint relies on the preceding renderer call. Row heights are matched with the
 * owning table, and node editing goes to the table's tree-column cell. Automatic expansion on
 * insert is skipped for nodes whose holder has a reference.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This is a sub class of <code>JTree</code>. The <code>JTable</code> holds
 * reference to an instance of this class and uses it to do the rendering
 */
public class TreeTableTree extends AliasTreeView
                                        implements TableCellRenderer {
    /** 表示行インデックス */
    protected int rowIndex;
    
    final AliasTreeTable owner;
    
    /**
     * 選択がある場合のボーダー
     */
    protected Border focusBorder;

    /**
     * <code>TreeTableTree</code>オブジェクトを構築します。
     * @param treetable 描画先のテーブル。
     */
    public TreeTableTree(AliasTreeTable treetable, TreeModel treeModel) {
        super();
        this.owner = treetable;
        // owner is assigned before the model is set, because setRowHeight reads owner.
        super.setModel(treeModel);
    }

    /**
     * 表示を更新します。
     */
    public void updateUI() {
        super.updateUI();

        // The table's selection colours replace the tree ones set by the superclass, so tree cells
        // match the other cells of a selected row.
        if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
            ((DefaultTreeCellRenderer) getCellRenderer()).setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            ((DefaultTreeCellRenderer) getCellRenderer()).setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
    }

    /**
     * 各行の高さを設定します。
     *
     * @param rowHeight 行の高さ。
     */
    public void setRowHeight(int rowHeight) {
        // Heights of zero or less are ignored. The owner is updated only when its height differs,
        // which ends the exchange with AliasTreeTable.setRowHeight.
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            
            if (owner != null && owner.getRowHeight() != rowHeight)
                    owner.setRowHeight(getRowHeight());
        }
    }

    /**
     * Sets the bounds to x, y, width, height.
     * NOTE: This is overriden to force the height to be reset to the
     * height of the associated JTable.
     */
    public void setBounds(int x, int y, int w, int h) {
        // y is forced to 0 and the height to the table height, so every tree row is laid out and
        // paint picks one by translation.
        super.setBounds(x, 0, w, owner.getHeight());
    }

    /**
     * Translates the graphics to the rendered row and paints the focus
     * border over it.
     */
    public void paint(Graphics graphics) {
        // For example, rowIndex 3 with a row height of 20 shifts the drawing up by 60, placing row
        // 3 at the cell's top; the focus border is drawn at y 60 in the shifted space, which is
        // that same cell top.
        graphics.translate(0, -rowIndex * getRowHeight());

        super.paint(graphics);
        
        if (focusBorder != null) {
            focusBorder.paintBorder(this, graphics, 0, rowIndex * getRowHeight(),
                                    getWidth(), getRowHeight());
        }
    }

    /**
     * Returns this tree, prepared as the renderer of the given cell.
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {

        Color selectionBackgroundColor;
        Color selectionForegroundColor;

        if (isSelected) {
            selectionBackgroundColor = table.getSelectionBackground();
            selectionForegroundColor = table.getSelectionForeground();
        } else {
            selectionBackgroundColor = table.getBackground();
            selectionForegroundColor = table.getForeground();
        }

        // Reset on each call, so only the focused cell just requested paints a border.
        focusBorder = null;

        // The cell being edited gets the focus-cell colours and no border.
        if (owner.getEditingRowIndex() == row &&
                                             owner.getEditingColumn() == column) {
            selectionBackgroundColor = UIManager.getColor
                                ("Table.focusCellBackground");
            selectionForegroundColor = UIManager.getColor
                                ("Table.focusCellForeground");
        } else if (hasFocus) {
            focusBorder = UIManager.getBorder
                                ("Table.focusCellHighlightBorder");

            // A focused cell always gets the border, but the focus-cell colours only when it is
            // editable.
            if (owner.isCellEditable(row, column)) {
                selectionBackgroundColor = UIManager.getColor
                                    ("Table.focusCellBackground");
                selectionForegroundColor = UIManager.getColor
                                    ("Table.focusCellForeground");
            }
        }
        
        rowIndex = row;
        
        setBackground(selectionBackgroundColor);

        TreeCellRenderer treeRenderer = getCellRenderer();

        // The colours go into the selected or non-selected slots of the shared tree renderer,
        // according to isSelected, and stay there until the next call changes them.
        if (treeRenderer instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer dtr = ((DefaultTreeCellRenderer) treeRenderer);

            if (isSelected) {
                dtr.setTextSelectionColor(selectionForegroundColor);
                dtr.setBackgroundSelectionColor(selectionBackgroundColor);
            } else {
                dtr.setTextNonSelectionColor(selectionForegroundColor);
                dtr.setBackgroundNonSelectionColor(selectionBackgroundColor);
            }
        }

        return this;
    }
    
    /**
     * この木は表のセルに描かれるだけで画面に置かれないので、節の名前は表の木の列のその行のセルで、
     * この木のセルエディタを使って編集します (TreeTableCellEditor)。JTree と同じく、行を見せ、文字を
     * 全部選んで焦点を渡します。
     */
    public void startEditingAtPath(TreePath path) {
        // The tree row is used as the table row, as in syncTreeSelection. Editing happens in the
        // view column that shows TREE_COLUMN, and nothing happens if the tree is not editable, the
        // path has no row, or the table refuses to edit.
        int row = getRowForPath(path);
        int column = owner.convertColumnIndexToView(AliasTreeTableModel.TREE_COLUMN);
        if (isEditable() && row >= 0 && owner.editCellAt(row, column)) {
            owner.scrollRectToVisible(owner.getCellRect(row, column, true));
            Component field = owner.getEditorComponent();
            if (field instanceof JTextComponent) {
                ((JTextComponent) field).selectAll();
            }
            field.requestFocusInWindow();
        }
    }

    /**
     * Separate from AliasTreeView's keepExpanded; the overrides below read and write only this
     * field.
     */
    private boolean keepExpanded2 = false;

	@Override
	public boolean getKeepExpanded() {
		return keepExpanded2;
	}

	@Override
	public void setKeepExpanded(boolean keepExpanded2) {
		this.keepExpanded2 = keepExpanded2;
	}

	@Override
	protected void expandAndReveal(TreeModelEvent e) {
		Object node = e.getTreePath().getLastPathComponent();
		// A node that is not a JomtTreeNode is neither expanded nor revealed. A node with a null
		// holder, or a holder without a reference, goes through the normal expand and reveal.
		if (! (node instanceof JomtTreeNode)) { return; }
		PresentationHolder wrapper = (PresentationHolder) ((JomtTreeNode) node).getUserObject();
		// 参照を持つ要素のノードは展開しない
		if (null != wrapper && null != wrapper.getReference()) { return; }
		super.expandAndReveal(e);
	}
}
