/*
 * Stores the checkbox state in the show-in-table-recursively preference on every change. The owner
 * dialog passed in is not kept.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ShowInTableRecursivelyListener implements ChangeListener {

    /**
     * コンストラクタ
     * @param owner マージダイアログ
     */
    ShowInTableRecursivelyListener(FlexibleMergeDialog owner) {}
    
    public void stateChanged(ChangeEvent e) {
        // The event source must be a JCheckBox.
        boolean state = ((JCheckBox) e.getSource()).isSelected();
        AppContext.preferences.setBoolean(
                "flexible_merge_dialog.button.show_in_table_recursively",
                state);
    }
}
