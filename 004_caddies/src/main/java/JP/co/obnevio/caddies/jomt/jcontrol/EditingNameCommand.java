package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeTableController;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.NameEditingController;
import JP.co.obnevio.caddies.jomt.jview.TreeTableController;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.TimeConstraintElement;

/**
 * 名前を編集する処理クラス。
 */
public class EditingNameCommand extends BaseCommand {

    /**
     * NameEditingController is checked first, so a controller that is both kinds edits the name.
     * Any other controller type does nothing.
     */
    @Override
    public void execute() {
        try {
            TimeConstraintElement controller = AppContext.applicationContext.getEditorManager()
                    .getActiveController();
            if (controller instanceof NameEditingController) {
                ((NameEditingController) controller).editName();
            }
            else if (controller instanceof TreeTableController) {
                ((AliasTreeTableController) controller).refreshPeer();
            }
        }
        catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

}
