/*
 * Draws each JList entry with one shared opaque label. Selected rows use the list's selection
 * colours and other rows its normal colours. ListItem values show their label and icon.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ItemCellRenderer extends JLabel implements ListCellRenderer {
    public ItemCellRenderer(ItemListPanel owner) {
        super();
        this.owner = owner;
        // The label is opaque so that the background colours set below are actually painted.
        setOpaque(true);
        setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Values that are not a ListItem keep the text and icon left by the previous cell drawn,
        // because the same label is used for every cell.
        if (value instanceof ListItem) {
            ListItem lki = (ListItem) (value);
            setText(lki.getLabel());
            setIcon(lki.getIcon());
        }
        return this;
    }

    final ItemListPanel owner;
}
