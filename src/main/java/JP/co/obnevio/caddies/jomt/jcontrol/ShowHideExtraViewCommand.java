/*
 * Toggles the management view's extra panel. A panel with no height is treated as hidden and
 * restored to the height saved in preferences. A visible panel has its height and the divider
 * location saved to preferences before the divider moves to 1.0, so the next restore uses the
 * height recorded at the last hide.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import java.awt.Rectangle;

import javax.swing.JSplitPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ManagementViewContainer;
import unnamed.ViewPanel;

/**
 * エクストラビューの表示，非表示
 *
 */
public class ShowHideExtraViewCommand extends BaseCommand {

    /**
     * エクストラビューの表示，非表示の切り替えを行います。
     */
    @Override
    public void execute() {
        ManagementView docPane = AppContext.applicationContext.getMainFrame();
        ManagementViewContainer extraView = docPane.getManagementViewContainer();
        ViewPanel drawingPanel = extraView.getExtraPanel();
        Object ef = drawingPanel.getComponent();
        if (ef == null) {
            // With no component in the extra panel there is nothing to toggle.
            return;
        }

        Rectangle rec = drawingPanel.getBounds();
        if (rec.height < 1) {
            restoreExtraViewHeight(extraView);
        } else {
            saveAndCollapseExtraView(docPane, extraView);
        }
    }

    private void restoreExtraViewHeight(final ManagementViewContainer extraView) {
        // The divider goes to the parent's height minus the saved height minus 16, clamped at 0: a
        // parent of 800 and a saved height of 200 give 584.
        int height =
            AppContext.preferences.getInt(
                "jude.managementView.jSplitPane.extraView.height");
        // The container's component is cast to JSplitPane so that an absolute pixel location can
        // be set.
        JSplitPane jsp = (JSplitPane) extraView.getComponent();
        int total = jsp.getParent().getHeight();
        jsp.setDividerLocation(Math.max(0, total
                              - height
                              - 16));
    }

    private void saveAndCollapseExtraView(final ManagementView docPane,
                                          final ManagementViewContainer extraView) {
        Rectangle rec =
            extraView.getExtraPanel().getComponent()
            .getBounds();
        // Saves the height of the panel's component, which restoreExtraViewHeight reads back on
        // the next show.
        AppContext.preferences.setInt("jude.managementView.jSplitPane.extraView.height",
                            rec.height);
        // The current divider location is stored under a separate key before it changes.
        int hideShowLoc = docPane.getManagementViewContainer().getDividerLocation();
        AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow",
                            hideShowLoc);
        extraView.setDividerLocation(1.0);
    }

}
