package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import java.awt.Component;

import javax.swing.JSplitPane;

import unnamed.SplitPaneFacade;

/**
 * プロジェクトビューの表示，非表示
 *
 */
public class ShowHideProjectViewCommand extends BaseCommand {

    /**
     * プロジェクトビュー (引数で名前を指定、"projectView") の表示，非表示の切り替えを行います。
     */
    @Override
    public void execute() {
        ManagementView docPane = AppContext.applicationContext.getMainFrame();
        SplitPaneFacade projectSplit = docPane.getProjectSplit();
        Component view = ((JSplitPane) projectSplit.getComponent()).getLeftComponent();
        if (view == null) {
            return;
        }
        // The width is kept under the key the window reads at start ("jude.projectView.jSplitPane.dividerLocation").
        String key = "jude." + argument + ".jSplitPane.dividerLocation";
        // A view narrower than 1 pixel counts as hidden and is restored. Otherwise it is saved and
        // collapsed.
        if (view.getWidth() < 1) {
            projectSplit.setDividerLocation(AppContext.preferences.getInt(key));
        } else {
            AppContext.preferences.setInt(key, projectSplit.getDividerLocation());
            projectSplit.setDividerLocation(0);
        }
    }

}
