/*
 * A tree selection model whose list selection model is shared with AliasTreeTable. A change in the
 * list reaches syncTreeSelection through TreeTableSelectionListener, and the tree paths are
 * rebuilt from the selected rows. The syncing flag blocks re-entry, so rebuilding the tree
 * selection does not push rows back into the list while it is being read, and the reverse.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

class TreeTableSelectionModel extends DefaultTreeSelectionModel {
    
    final AliasTreeTable owner;
    
    /**
     * Set to true when we are updating the ListSelectionModel.
     */                 
    protected boolean syncing;

    /**
     * Constructs a TreeTableSelectionModel for the table passed in the
     * constructor.
     * @param owner 選択状態を持つテーブル
     */
    public TreeTableSelectionModel(AliasTreeTable owner) {
        super();
        this.owner = owner;
        getListSelectionModel().addListSelectionListener(createSelectionListener());
    }
    
    ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    /**
     * This is overriden to set <code>syncing</code>
     * and message super.
     */                        
    public void resetRowSelection() {
        // Skipped while syncing, so the list is not rewritten from tree rows during
        // syncTreeSelection.
        if(!syncing) {
            syncing = true;

            try {
                super.resetRowSelection();
            } finally {
                syncing = false;
            }
        }
    }

    /** 選択ノードのエントリに関するリスナーを作成します。 */
    protected ListSelectionListener createSelectionListener() {
        return new TreeTableSelectionListener(this);
    }

    /** リストの選択に応じて選択状態を更新します。 */
    protected void syncTreeSelection() {
        if (!syncing) {
            syncing = true;
            try {
                // For example, with rows 2 and 4 selected and row 3 not, the loop adds only the
                // paths of rows 2 and 4. A row with no tree path is skipped, and an empty list
                // gives -1 for both bounds, leaving the tree selection cleared.
                int top = listSelectionModel.getMinSelectionIndex();
                int bottom = listSelectionModel.getMaxSelectionIndex();
                // The tree selection is cleared inside the guard, so the change does not reach the
                // list while the list is being read.
                clearSelection();
                if (top != -1 && bottom != -1) {
                    for (int counter = top; counter <= bottom; counter++) {
                        if (listSelectionModel.isSelectedIndex(counter)) {
                            TreePath selPath = owner.tree.getPathForRow(counter);
                            if (selPath != null) {
                                addSelectionPath(selPath);
                            }
                        }
                    }
                }
            } finally {
                syncing = false;
            }
        }
    }
}
