package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.appcontext.ApplicationManager;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import unnamed.JomtCommand;

public class SetInhiretanceSubTypeCommand extends JomtCommand {

    @Override
    public void execute() {
        TreeView treeView = ApplicationManager.getMainFrame().getTreeView();
        if (treeView != null) {
            // Mode 1 is the subtype mode; the supertype command sets 0. Does nothing when there is
            // no tree view.
            treeView.setInheritanceMode(1);
        }
    }
}
