package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.Rectangle;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ExtraView;
import unnamed.ExtraViewPanel;

/**
 * エクストラビュー表示
 */
public class ShowExtraViewCommand extends BaseCommand {

    @Override
    public void execute() {
        ExtraView extraView = AppContext.applicationContext.getMainFrame().getExtraView();
        ExtraViewPanel drawingPanel = extraView.getPanel();
        Object ef = drawingPanel.getContent();
        // Without content there is nothing to show.
        if (ef == null) {
            return;
        }

        Rectangle rec = drawingPanel.getBounds();
        // A height below 1 means the view is collapsed, so it is reopened at a 0.75 divider ratio.
        // An open view is left unchanged.
        if (rec.height < 1) {
            extraView.setDividerRatio(0.75);
        }
    }

}
