/*
 * Gets the current diagram view and calls startEditing on each DirectEditingMode among its modes;
 * with no current view it does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DirectEditingMode;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 現在の図エディタで選択している図要素のラベルの直編集を、文字をすべて選んだ状態で始めます
 * (図エディタの diagramview.action.start_editing_node.key)。編集はその図エディタの
 * {@link DirectEditingMode} が始めます。すでに編集中なら何もしません。
 */
public class StartEditingNodeCommand extends BaseCommand {

    @Override
    public void execute() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }
        // Every matching mode is started, not only the first.
        for (Object mode : view.getModeManager().getModes()) {
            if (mode instanceof DirectEditingMode) {
                ((DirectEditingMode) mode).startEditing();
            }
        }
    }
}
