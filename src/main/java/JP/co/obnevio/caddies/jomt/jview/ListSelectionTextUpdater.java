/*
 * Keeps the dialog's text area and selected text in step with the list. On each selection change,
 * the first selected item's name is shown and stored. An empty selection leaves both unchanged.
 * Unlike a double click, this sets no result and leaves the dialog open.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionTextUpdater implements ListSelectionListener {

    final JList sourceList;
    final JTextArea targetArea;
    final String[] itemNames;
    final ItemSelectionDialog owner;

    ListSelectionTextUpdater(ItemSelectionDialog owner, JList sourceList, JTextArea targetArea, String[] itemNames) {
        this.owner = owner;
        this.sourceList = sourceList;
        this.targetArea = targetArea;
        this.itemNames = itemNames;
    }

    public void valueChanged(ListSelectionEvent arg0) {
        int[] selected = sourceList.getSelectedIndices();
        // the selection may have been cleared
        if (selected.length == 0) {
            return;
        }
        // selected[0] is the lowest selected index, and it must be a valid index into itemNames.
        targetArea.setText(itemNames[selected[0]]);
        owner.selectedText = itemNames[selected[0]];
    }
}
