package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DocumentPane;

import java.awt.Rectangle;

import javax.swing.JSplitPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ExtraView;
import unnamed.ExtraViewPanel;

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
        DocumentPane docPane = AppContext.applicationContext.getMainFrame();
        ExtraView extraView = docPane.getExtraView();
        ExtraViewPanel drawingPanel = extraView.getPanel();
        Object ef = drawingPanel.getContent();
        if (ef == null) {
            return;
        }

        Rectangle rec = drawingPanel.getBounds();
        // A panel shorter than 1 pixel counts as hidden and is restored. Otherwise it is saved and
        // collapsed.
        if (rec.height < 1) {
            restoreExtraViewHeight(extraView);
        } else {
            saveAndCollapseExtraView(docPane, extraView);
        }
    }

    private void restoreExtraViewHeight(final ExtraView extraView) {
        int height =
            AppContext.preferences.getInt(
                "jude.managementView.jSplitPane.extraView.height");
        JSplitPane jsp = (JSplitPane) extraView.getComponent();
        int total = jsp.getParent().getHeight();
        // Example: a parent 800 high with a saved height of 200 puts the divider at 800 - 200 - 16
        // = 584. The result is clamped to 0 for small windows.
        extraView.setDividerPosition(Math.max(0, total
                              - height
                              - 16));
    }

    private void saveAndCollapseExtraView(final DocumentPane docPane,
                                          final ExtraView extraView) {
        // The content height is saved before collapsing so the next restore reopens the view at
        // that height.
        Rectangle rec =
            extraView.getPanel().getContent()
            .getBounds();
        AppContext.preferences.setInt("jude.managementView.jSplitPane.extraView.height",
                            rec.height);
        int hideShowLoc = (int) docPane.getExtraView().getDividerPosition();
        AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow",
                            hideShowLoc);
        // A ratio of 1.0 gives the whole split to the top pane, which hides the extra view.
        extraView.setDividerRatio(1.0);
    }

}
