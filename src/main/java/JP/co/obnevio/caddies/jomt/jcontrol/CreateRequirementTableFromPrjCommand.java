/*
 * Creates a requirement table as a diagram through the inherited diagram-creation flow. It
 * overrides where the table may go, its default parent, how it is built, its name, and what
 * happens afterwards. A set namespace pins the placement: canAddTo then accepts only that exact
 * object, and getDefaultParent returns it. After creation, postExecute may open the table in its
 * editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.table.UModelElementTableImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * 要求テーブルを作るコマンドです。名前空間が指定されていればその下に、無ければプロジェクトビューで
 * 選ばれた要素 (使えなければモデル) の下に作り、指定があればエディタで開きます。
 */
public class CreateRequirementTableFromPrjCommand extends CreateDiagramFromPrjCommand {

    private UNamespace namespace;

    private String name;

    private boolean showTable = true;

    @Override
    protected boolean canAddTo(Object model) {
        // Identity comparison: with a namespace set, no other element qualifies, even another
        // namespace.
        if (namespace != null) {
            return model == namespace;
        }
        return model instanceof UNamespace && super.canAddTo(model);
    }

    @Override
    protected UModelElement getDefaultParent() {
        return namespace != null ? namespace : ModelUtil.getModel();
    }

    @Override
    protected UDiagram createDiagram(EntityStore store, UModelElement parent) {
        // The table is added to the store before its namespace is set. The parent is cast to
        // UNamespace, so a parent of any other type fails with ClassCastException.
        UModelElementTableImp table = new UModelElementTableImp();
        store.add(table);
        new SimpleModelElement(store).setNamespace((UNamespace) parent, table);
        table.setDiagramType("Requirement Table");
        return table;
    }

    @Override
    protected String getDiagramName() {
        // An explicit name set through setName wins over the inherited specified name.
        return name != null ? name : getSpecifiedName();
    }

    /**
     * 画面があり、開く指定なら、作ったテーブルを表のエディタで開きます。
     */
    @Override
    protected void postExecute() {
        // Nothing is opened when showTable is false, in batch or headless mode, or without an
        // application context. The table itself has still been created.
        if (!showTable || AppContext.isBatchMode() || AppContext.isHeadless()
                || AppContext.applicationContext == null) {
            return;
        }
        OpenRequirementTableEditorCommand open = new OpenRequirementTableEditorCommand();
        open.setTable((UModelElementTable) getDiagram());
        executeCommand(open);
    }

    /**
     * @param namespace テーブルを置く名前空間
     */
    public void setNamespace(UNamespace namespace) {
        this.namespace = namespace;
    }

    /**
     * @param name テーブルの名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param showTable 作ったテーブルをエディタで開くなら true
     */
    public void setShowTable(boolean showTable) {
        this.showTable = showTable;
    }
}
