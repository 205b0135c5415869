/*
 * Makes the management view's extra panel visible when it holds a component but currently has no
 * height, by moving the container's divider to 0.75.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.Rectangle;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ManagementViewContainer;
import unnamed.ViewPanel;

/**
 * エクストラビュー表示
 */
public class ShowExtraViewCommand extends BaseCommand {

    @Override
    public void execute() {
        ManagementViewContainer extraView = AppContext.applicationContext.getMainFrame().getManagementViewContainer();
        ViewPanel drawingPanel = extraView.getExtraPanel();
        Object ef = drawingPanel.getComponent();
        // With no component in the extra panel there is nothing to show.
        if (ef == null) {
            return;
        }

        Rectangle rec = drawingPanel.getBounds();
        // A height below 1 is taken to mean hidden; a panel that is already visible keeps its
        // size.
        if (rec.height < 1) {
            extraView.setDividerLocation(0.75);
        }
    }

}
