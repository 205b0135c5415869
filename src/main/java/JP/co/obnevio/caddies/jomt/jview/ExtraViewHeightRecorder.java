/*
 * When the divider's right one-touch button fires, stores the height of the split pane's right
 * (lower) component in the preferences.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExtraViewHeightRecorder implements ActionListener {

    final FlatSplitPaneDivider divider;

    ExtraViewHeightRecorder(FlatSplitPaneDivider divider) {
        this.divider = divider;
    }

    public void actionPerformed(ActionEvent e) {
        Component bottompane = divider.getBasicSplitPaneUI().getSplitPane().getRightComponent();
        // If there is no right component, nothing is stored and any saved height is kept.
        if (bottompane == null) {
            return;
        }
        Rectangle rect = bottompane.getBounds();
        // The height is taken from the component's bounds after the button's action, not from the
        // divider location.
        AppContext.preferences.setInt("jude.managementView.jSplitPane.extraView.height", rect.height);
    }
}
