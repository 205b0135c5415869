/*
 * Creates a requirement from the first requirement table. The target namespace is resolved from
 * the current editor rather than from a diagram, and getNamespace2 simply reuses findNamespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * 一番最初の要求表からの要求作成コマンド<br>
 * 
 */
public class CreateFirstRequirementFromTableCommand extends CreateRequirementFromTableCommand {

    @Override
    protected UNamespace getNamespace2() {
        return findNamespace();
    }

    /**
     * ノード名前空間を取得します。<br>
     * 
     * @return ノード名前空間
     */
    @Override
    protected UNamespace findNamespace() {
        // When a diagram view is current, it is only activated and the method falls through to
        // return null. The namespace comes from a table editor only when no diagram view is
        // current and that editor is a table editor.
        DiagramView window = AppContext.applicationContext.getCurrentDiagramView();
        if (window != null) {
            window.activate();
        }
        else {
            EditableElement editable = AppContext.applicationContext.getCurrentEditor();
            if (editable instanceof TableEditor) {
                UModelElementTable table = ((TableEditor) editable).getTable();
                return table.getNamespace();
            }
        }
        return null;
    }

}
