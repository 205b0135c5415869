/*
 * Adds a requirement from the table editor. It chooses a namespace and runs
 * CreateRequirementFromPrjCommand inside a transaction this command opens. When the current editor
 * is a table editor, it also appends a row bound to the new classifier to that editor's table.
 * Creation and the row share one transaction, so a failure in either leaves neither behind.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.TableRowPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.simpleTable.SimpleUModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Collections;

/**
 * 要求テーブルのエディタから要求を作るコマンド。<br>
 * 要求は {@link #getNamespace2()} の名前空間に名前を空で作り、現在の表のエディタの表にその行を加えます
 * (一つのトランザクションで)。名前などは表のセルで付けます。
 */
public class CreateRequirementFromTableCommand extends BaseCommand {

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        UNamespace namespace = getNamespace2();
        // A null namespace also covers the case where the current editor is not a table editor,
        // since both namespace lookups then return null.
        if (store == null || namespace == null) {
            setStatus(FAILED);
            return;
        }
        EditableElement current = AppContext.applicationContext.getCurrentEditor();
        TableEditor editor = current instanceof TableEditor ? (TableEditor) current : null;
        try {
            // Opened unconditionally, unlike the useTransaction-guarded commands. The nested
            // command is told not to open its own.
            store.beginTransaction();
            CreateRequirementFromPrjCommand create = new CreateRequirementFromPrjCommand();
            create.setUseTransaction(false);
            create.setNamespace(namespace);
            create.setName("");
            executeCommand(create);
            UClassifier requirement = create.getCreatedRequirement();
            // The nested command reports failure here only through a null result, so the open
            // transaction is rolled back explicitly.
            if (requirement == null) {
                store.abortTransaction();
                setStatus(FAILED);
                return;
            }
            if (editor != null) {
                TableRowPresentation row = new TableRowPresentation();
                row.setModel(requirement);
                // The row gets its model first, then goes as a one-element list to the table
                // helper for the editor's table.
                new SimpleUModelElementTable(store, editor.getTable())
                    .addTableRowPresentation(editor.getTable(), Collections.singletonList(row));
            }
            store.commitTransaction();
        } catch (Exception e) {
            // Aborts only if the transaction is still open; a failure after commit leaves nothing
            // to roll back.
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }

    /**
     * 要求を作る名前空間を返します。表のエディタで行が選ばれていればその行の要素と同じ名前空間、
     * そうでなければ {@link #findNamespace()}。
     *
     * @return 要求を作る名前空間
     */
    protected UNamespace getNamespace2() {
        // A selected element without a namespace falls back to the table's namespace. When
        // possible, a new requirement therefore joins the selected row's siblings.
        EditableElement editor = AppContext.applicationContext.getCurrentEditor();
        UModelElement selected = editor instanceof TableEditor ? ((TableEditor) editor).getSelectedElement() : null;
        return selected != null && selected.getNamespace() != null ? selected.getNamespace() : findNamespace();
    }

    /**
     * @return 現在の表のエディタの表がある名前空間。表のエディタが無ければ null
     */
    protected UNamespace findNamespace() {
        EditableElement editor = AppContext.applicationContext.getCurrentEditor();
        return editor instanceof TableEditor ? ((TableEditor) editor).getTable().getNamespace() : null;
    }
}
