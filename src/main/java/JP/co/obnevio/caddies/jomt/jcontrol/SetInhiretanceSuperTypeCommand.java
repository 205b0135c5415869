/*
 * Switches the main frame's tree view to inheritance mode 0; when the frame has no tree view,
 * nothing happens.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SetInhiretanceSuperTypeCommand extends BaseCommand {

    @Override
    public void execute() {
        TreeView treeView = AppContext.applicationContext.getMainFrame().getTreeView();
        if (treeView != null) {
            treeView.setInheritanceMode(0);
        }
    }
}
