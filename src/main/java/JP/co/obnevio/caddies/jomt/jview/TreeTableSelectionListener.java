/*
 * Listens on the list selection model of a TreeTableSelectionModel and, on every change, asks that
 * model to rebuild its tree selection from the list.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TreeTableSelectionListener implements ListSelectionListener {
    
    final TreeTableSelectionModel selectionModel;

    TreeTableSelectionListener(TreeTableSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /**
     * Synchronizes the tree selection with the list selection.
     */                                
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        selectionModel.syncTreeSelection();
    }
    
}
