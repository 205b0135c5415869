/*
 * Stores the show-only-conflicts checkbox state in the preferences. It also enables the owner's
 * hide-tree-attributes box only while this box is selected.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ShowOnlyConflictsListener implements ChangeListener {
    final FlexibleMergeDialog owner;

    ShowOnlyConflictsListener(FlexibleMergeDialog fmd) {
        owner = fmd;
    }
    
    public void stateChanged(ChangeEvent e) {
        boolean showonly = ((JCheckBox) e.getSource()).isSelected();
        AppContext.preferences.setBoolean("flexible_merge_dialog.button.show_only_conflicts", showonly);
        // The owner's box can be null, and then only the preference is stored.
        if (Objects.nonNull(owner.hideTreeAttributesBox)) {
            owner.hideTreeAttributesBox.setEnabled(showonly);
        }
    }
}
