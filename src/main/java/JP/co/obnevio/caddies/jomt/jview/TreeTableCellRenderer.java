/*
 * Renders the String columns of AliasTreeTable with the default table renderer. Under a custom
 * theme, each unfocused cell gets an empty border of 1, 1, 3 and 1 pixels (top, left, bottom,
 * right) in place of the default, while a focused cell keeps the border set by the superclass.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.LafUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

class TreeTableCellRenderer extends DefaultTableCellRenderer {
    
    final AliasTreeTable owner;
    
    TreeTableCellRenderer(AliasTreeTable owner) {
        super();
        this.owner = owner;
    }

    /**
     * One border instance serves every cell this renderer paints.
     */
    private final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 3, 1);
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                              boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent
                (table, value, isSelected, hasFocus, row, column);
        if (LafUtil.isCustomTheme()) {
        	if (!hasFocus) {
                setBorder(emptyBorder);
            }
        }
        return component;
    }
}
