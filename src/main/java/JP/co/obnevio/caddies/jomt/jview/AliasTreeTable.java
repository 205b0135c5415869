/*
 * A table that shows a tree in one column and keeps the two views in step. A TreeTableTree is
 * built over the same AliasTreeTableModel and paints the TreeColumn cells, while the table's own
 * model is an adapter over that model and the tree. One TreeTableSelectionModel serves as the
 * tree's selection model, and its list selection model serves as the table's, so both views share
 * one selection. Insert settings and resource release are passed on to the tree. Row heights are
 * matched in both directions through the setRowHeight overrides here and in TreeTableTree, and
 * mouse releases on the table are passed on to the tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.LafUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import unnamed.BaseTable;

public class AliasTreeTable extends BaseTable
                                                    implements TreeModelListener {

    public void setInsertMode(int insertMode) {
        tree.setInsertMode(insertMode);
    }

	/**
	 * The tree's setInsertDepth also switches its insert mode to 1, so a mode set before this call
	 * is replaced.
	 */
	public void setInsertDepth(int insertDepth) {
		tree.setInsertDepth(insertDepth);
	}

    /**
     * Each of the four TreeModelListener methods passes the event unchanged to the tree; the
     * constructor registers the tree, not this table, with the model.
     */
    public void treeNodesChanged(TreeModelEvent treeModelEvent) {
        tree.treeNodesChanged(treeModelEvent);
    }

    public void treeNodesInserted(TreeModelEvent treeModelEvent) {
        tree.treeNodesInserted(treeModelEvent);
    }

    public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
        tree.treeNodesRemoved(treeModelEvent);
    }

    public void treeStructureChanged(TreeModelEvent treeModelEvent) {
        tree.treeStructureChanged(treeModelEvent);
    }

    /**
     * Only the tree's references are dropped, and the tree cannot be used after this call.
     */
    public void releaseResources() {
        tree.releaseResources();
    }
    
    /** A sub-class of JTree. We use TreeTable tree to do the rendering */
    protected TreeTableTree tree;

    public AliasTreeTable(AliasTreeTableModel newModel) {
        super();
        
        // The tree must exist before the adapter model and the TreeColumn renderer are set,
        // because both take it.
        tree = new TreeTableTree(this, newModel);

        super.setModel(new TreeTableModelAdapter(newModel, tree));
        
        TreeTableSelectionModel tSelectionModel = new TreeTableSelectionModel(this);
        tree.setSelectionModel(tSelectionModel);
        
        // The table uses the list selection model owned by the tree selection model, so a row
        // chosen in either view shows in both.
        this.setSelectionModel(tSelectionModel.getListSelectionModel());
        
        this.setDefaultRenderer(TreeColumn.class, tree);
        this.setDefaultEditor(TreeColumn.class, new TreeTableCellEditor(this));
        this.setDefaultRenderer(String.class, new TreeTableCellRenderer(this));
        // The tree listens for model changes itself, so its insert handling expands, collapses or
        // scrolls the rows that the table draws.
        newModel.addTreeModelListener(tree);
        this.setShowGrid(false);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setIntercellSpacing(new Dimension(0, 0));
        tree.setFont(this.getFont());
        setAutoResize(false);
        // Runs after the tree font is set, so the larger of the tree row height and the table row
        // height is used for both.
        updateRowHeight();
        
        this.addMouseListener(new TreeTableMouseForwarder(this));
    }
    
    public void updateUI() {
        super.updateUI();
        
        // Guards the case where updateUI runs before the constructor has assigned tree; a new
        // tree-column editor is installed once the tree's UI has been refreshed.
        if (tree != null) {
            tree.updateUI();
            this.setDefaultEditor(TreeColumn.class, new TreeTableCellEditor(this));
        }
        
        LookAndFeel.installColorsAndFont(this, "Tree.background",
                                         "Tree.foreground", "Tree.font");

        // Under a custom theme, table selection colours and zero cell spacing replace the tree
        // values installed above.
        if (LafUtil.isCustomTheme()) {
            setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
            setSelectionForeground(UIManager.getColor("Table.selectionForeground"));

            setIntercellSpacing(new Dimension());
        }
    }
    
    /**
     * Reports -1 while the tree column is being edited; for example, editing row 3 in the tree
     * column gives -1 here and 3 from getEditingRowIndex.
     */
    public int getEditingRow() {
        return (getColumnClass(editingColumn) == TreeColumn.class) ?
                                               -1 : editingRow;
    }
    
    final int getEditingRowIndex() {
        return editingRow;
    }
    
    public void sizeColumnsToFit(int resizingColumn) {
        super.sizeColumnsToFit(resizingColumn);
        // Uses getEditingRowIndex because getEditingRow returns -1 for the tree column, and moves
        // the open editor to the cell's new bounds after the columns are resized.
        if (getEditingColumn() != -1
                    && getColumnClass(editingColumn) == TreeColumn.class) {
            Rectangle cellRect = getCellRect(getEditingRowIndex(),
                                             getEditingColumn(), false);
            Component component = getEditorComponent();
            component.setBounds(cellRect);
            component.validate();
        }
    }
    
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        
        // The tree calls back here only when the heights differ, so setting 20 on the table with
        // the tree at 16 sets the tree to 20 and the exchange stops.
        if (tree != null && tree.getRowHeight() != rowHeight)
                tree.setRowHeight(getRowHeight());
    }
    
    public AliasTreeView getTree() {
        return this.tree;
    }
    
    public boolean editCellAt(int row, int column, EventObject event) {
        boolean cancelled = super.editCellAt(row, column, event);
        // The result of super.editCellAt is returned unchanged; when it is true for the tree
        // column, that cell is repainted.
        if (cancelled && getColumnClass(column) == TreeColumn.class)
            repaint(getCellRect(row, column, false));
        return cancelled;
    }
    
    @Override
    public void updateRowHeight() {
        super.updateRowHeight();
        
        // For example, a tree row height of 18 and a table row height of 16 give 18 for both.
        setRowHeight(Math.max(tree.getRowHeight(), getRowHeight()));
    }
    
    public boolean isCellEditable(int i, int j) {
        // View row and column indices are converted to model indices first, so a sorted table or
        // reordered columns still ask about the right cell.
        return getModel().isCellEditable(convertRowIndexToModel(i), convertColumnIndexToModel(j));
    }
}
