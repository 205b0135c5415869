/*
 * Lets a double click in the item list confirm a choice. It shows the first selected item's name
 * in the text area, stores it as the dialog's selected text, sets the dialog's result to 1 and
 * hides the dialog.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTextArea;

class DoubleClickSelectAdapter extends MouseAdapter {

    final JList sourceList;
    final JTextArea targetArea;
    final String[] itemNames;
    final ItemSelectionDialog owner;

    DoubleClickSelectAdapter(ItemSelectionDialog owner, JList sourceList, JTextArea targetArea, String[] itemNames) {
        super();
        this.owner = owner;
        this.sourceList = sourceList;
        this.targetArea = targetArea;
        this.itemNames = itemNames;
    }

    public void mouseClicked(MouseEvent me) {
        // Single clicks are ignored here.
        if (me.getClickCount() == 2) {

            int[] selected = sourceList.getSelectedIndices();
            // nothing is selected, e.g. in an empty list
            if (selected.length == 0) {
                return;
            }
            // JList returns selected indices in ascending order, so the lowest selected row is
            // used. Its position must match the same slot in itemNames.
            targetArea.setText(itemNames[selected[0]]);
            owner.selectedText = itemNames[selected[0]];
            owner.result = 1;

            owner.setVisible(false);
        }
    }
}
