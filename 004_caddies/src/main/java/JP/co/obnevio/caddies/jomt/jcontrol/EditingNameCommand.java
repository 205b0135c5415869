package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.manager.ApplicationManager;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeTableController;
import JP.co.obnevio.caddies.jomt.jview.DialogHelper;
import JP.co.obnevio.caddies.jomt.jview.NameEditingController;
import JP.co.obnevio.caddies.jomt.jview.TreeTableController;

import unnamed.JomtCommand;
import unnamed.TimeConstraintElement;

/**
 * 名前を編集する処理クラス。
 */
public class EditingNameCommand extends JomtCommand {

    /**
     * NameEditingController is checked first, so a controller that is both kinds edits the name.
     * Any other controller type does nothing.
     */
    @Override
    public void execute() {
        try {
            TimeConstraintElement controller = ApplicationManager.getEditorManager()
                    .getActiveController();
            if (controller instanceof NameEditingController) {
                ((NameEditingController) controller).editName();
            }
            else if (controller instanceof TreeTableController) {
                ((AliasTreeTableController) controller).refreshPeer();
            }
        }
        catch (Exception e) {
            DialogHelper.showException(e);
        }
    }

}
