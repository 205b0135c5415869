/*
 * Starts name editing in the active view part when it supports it. A view that is a
 * NameEditingController gets editName; otherwise a TreeView is repainted, and any other view is
 * left alone. Exceptions are reported, not thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.NameEditingController;
import JP.co.obnevio.caddies.jomt.jview.TreeView;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.TreeViewPart;
import unnamed.ViewPart;

/**
 * 名前を編集する処理クラス。
 */
public class EditingNameCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            ViewPart controller = AppContext.applicationContext.getActiveViewPart();
            // The controller check comes first, so a view that is both a NameEditingController and
            // a TreeView gets editName only.
            if (controller instanceof NameEditingController) {
                ((NameEditingController) controller).editName();
            }
            else if (controller instanceof TreeView) {
                ((TreeView) controller).repaintTree();
            }
        }
        catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

}
