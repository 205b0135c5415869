/*
 * Supplies the element that ShowInStructTreeCommand looks up in the structure tree, following
 * whichever editor is active.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;

/**
 * 構造ツリーの図同期コマンド(図エディタ→ツリー)
 */
public class ShowDgmOnStructureTreeFromDgmEditorCommand extends ShowInStructTreeCommand {

    @Override
    protected Object getTargetObject() {
        // State and table editors report their own target element; any other editor is treated as
        // the current diagram view, and its diagram is returned.
        EditableElement view = AppContext.applicationContext.getCurrentEditor();
        if (view instanceof StateView) {
            StateView stateView = (StateView) view;
            return stateView.getTargetElement();
        } else if (view instanceof TableEditor) {
            TableEditor tableEditor = (TableEditor) view;
            return tableEditor.getTargetElement();
        } else {
            return AppContext.applicationContext.getCurrentDiagramView().getDiagram();
        }
    }
}
