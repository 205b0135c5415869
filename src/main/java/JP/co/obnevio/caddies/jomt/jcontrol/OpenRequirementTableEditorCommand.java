/*
 * Opens a model element table in a TableEditor. The table comes from setTable or setTarget, or
 * from the current selection when none is set. Before switching, it ends in-place editing in the
 * current diagram and in the application and records the current editor in the editor history.
 * Unless the basic.allow_multi_editor preference is true, an existing TableEditor for the same
 * table is activated instead of creating a new one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;

import unnamed.DesktopFacade;

/**
 * モデル要素の表 (要求テーブルなど) をテーブルエディタで開くコマンド。<br>
 * 表が設定されていなければ選択されている表を開きます。同じ表のエディタを複数開かない設定では、
 * 開いているエディタを現在のエディタにします。
 */
public class OpenRequirementTableEditorCommand extends AbstractEditorOpenCommand {

    private UModelElementTable table;

    /**
     * 開く表を設定します。
     *
     * @param table モデル要素の表
     */
    public void setTable(UModelElementTable table) {
        this.table = table;
    }

    /**
     * 開く対象を設定します。モデル要素の表でなければ無視します。
     */
    @Override
    public void setTarget(Object target) {
        // The target always reaches the superclass, but only a table updates the table field, so
        // any other target leaves an earlier table in place.
        super.setTarget(target);
        if (target instanceof UModelElementTable) {
            setTable((UModelElementTable) target);
        }
    }

    @Override
    public void execute() {
        // Without an application window or a loaded project the command returns without setting
        // any status.
        if (AppContext.applicationContext == null
                || AppContext.projectManager.getCurrentProject() == null
                || AppContext.projectManager.getCurrentProject().doc == null) {
            return;
        }
        // The selected table is kept in the field, so running the same instance again reopens that
        // table even after the selection changes.
        if (table == null) {
            UModelElement selected = SelectionManager.getInstance().getSelectedElement();
            if (!(selected instanceof UModelElementTable)) {
                return;
            }
            table = (UModelElementTable) selected;
        }
        DiagramView current = AppContext.applicationContext.getCurrentDiagramView();
        if (current != null) {
            current.stopEditing();
        }
        AppContext.applicationContext.stopEditing();
        // The editor being left is added to the history before any other editor is activated.
        AppContext.applicationContext.getEditorHistory()
                .addEntry(AppContext.applicationContext.getCurrentEditor());

        // Missing preferences count as multiple editors not allowed. Matching is by identity (==)
        // on the table, so a distinct table object always gets a new editor.
        if (AppContext.preferences == null
                || !AppContext.preferences.getBoolean("basic.allow_multi_editor")) {
            List editors = AppContext.applicationContext.getOpenEditors();
            for (Iterator it = editors.iterator(); it.hasNext();) {
                EditableElement editor = (EditableElement) it.next();
                if (editor instanceof TableEditor && ((TableEditor) editor).getTable() == table) {
                    AppContext.applicationContext.activateEditor(editor);
                    AppContext.applicationContext.updateEditors();
                    return;
                }
            }
        }

        // A new editor is added, then activated and followed by updateEditors, the same sequence
        // used for an existing editor above.
        DesktopFacade context = AppContext.applicationContext.getDiagramContext();
        TableEditor editor = new TableEditor(table, context);
        AppContext.applicationContext.addEditor(editor);
        AppContext.applicationContext.activateEditor(editor);
        AppContext.applicationContext.updateEditors();
    }
}
