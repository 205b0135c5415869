/*
 * Builds a sequence diagram through the inherited diagram-creation flow. When a parent is set,
 * canAddTo rejects every candidate, so placement falls to getDefaultParent, which returns that
 * parent. Otherwise candidates must be namespaces that also pass the inherited check, with the
 * project model as default. The diagram is added to the store, placed in its namespace and typed
 * as a sequence diagram. Opening an editor afterwards is left to the inherited postExecute and
 * happens only when openDiagram is true.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * シーケンス図を、その相互作用・コラボレーション・図枠と共に作るコマンド。
 * 親が指定されていればその下に、無ければ選ばれた名前空間 (無ければプロジェクトのモデル) の下に作る。
 * 図の名前は "Name%arg" の arg。
 */
public class CreateSequenceDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    private UModelElement parent;

    private boolean openDiagram = true;

    /**
     * @param parent 図の持ち主 (名前空間)
     */
    public void setParent(UModelElement parent) {
        this.parent = parent;
    }

    /**
     * @param openDiagram 作った後に図のエディタを開くか
     */
    public void setOpenDiagram(boolean openDiagram) {
        this.openDiagram = openDiagram;
    }

    /**
     * @return 作った図。作られなかったときは null
     */
    public UDiagram getCreatedDiagram() {
        return getDiagram();
    }

    @Override
    protected boolean canAddTo(Object model) {
        return parent == null && model instanceof UNamespace && super.canAddTo(model);
    }

    @Override
    protected UModelElement getDefaultParent() {
        return parent != null ? parent : ModelUtil.getModel();
    }

    @Override
    protected UDiagram createDiagram(EntityStore store, UModelElement parent) {
        // Guards the cast below. A parent that is not a namespace, such as a set parent of another
        // kind, aborts creation with IllegalModelTypeException.
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        USequenceDiagramImp diagram = new USequenceDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace((UNamespace) parent, diagram);
        simple.setDiagramType("Sequence Diagram");
        return diagram;
    }

    @Override
    protected String getDiagramName() {
        // A missing specified name becomes the empty string, never null.
        return getSpecifiedName() != null ? getSpecifiedName() : "";
    }

    @Override
    protected void postExecute() {
        if (openDiagram) {
            super.postExecute();
        }
    }
}
