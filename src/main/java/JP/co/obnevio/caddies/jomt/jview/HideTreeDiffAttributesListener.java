/*
 * Stores the checkbox state in the preference for hiding presentation attribute differences in the
 * tree each time the box changes. The owner dialog passed in is not kept.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class HideTreeDiffAttributesListener implements ChangeListener {
    HideTreeDiffAttributesListener(FlexibleMergeDialog owner) {}
    public void stateChanged(ChangeEvent e) {
        // The event source must be a JCheckBox, or this cast throws a ClassCastException.
        boolean state = ((JCheckBox) e.getSource()).isSelected();
        AppContext.preferences.setBoolean(
                "flexible_merge_dialog.button.hide_tree_different_presentation_attributes",
                state);
    }
}
