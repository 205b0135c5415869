package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.appcontext.ApplicationManager;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import unnamed.JomtCommand;

public class SetInhiretanceSuperTypeCommand extends JomtCommand {

    @Override
    public void execute() {
        TreeView treeView = ApplicationManager.getMainFrame().getTreeView();
        if (treeView != null) {
            // Mode 0 is the supertype mode; the subtype command sets 1. Does nothing when there is
            // no tree view.
            treeView.setInheritanceMode(0);
        }
    }
}
