/*
 * Stores whether presentation attribute differences are shown in the table, based on a checkbox
 * whose meaning is the reverse.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ShowTableDiffAttributesListener implements ChangeListener {

    /**
     * コンストラクタ
     * @param owner マージダイアログ
     */
    ShowTableDiffAttributesListener(FlexibleMergeDialog owner) {}
    
    public void stateChanged(ChangeEvent e) {
        // The value is inverted: a selected box stores false and a cleared box stores true.
        boolean state = !((JCheckBox) e.getSource()).isSelected();
        AppContext.preferences.setBoolean(
                "flexible_merge_dialog.button.show_in_table_different_presentation_attributes",
                state);
    }
}
