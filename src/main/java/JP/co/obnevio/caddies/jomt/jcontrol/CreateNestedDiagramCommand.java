/*
 * Base for commands that create a diagram nested under a model element. Subclasses fill in
 * configureDiagram and afterCreate, which buildDiagram calls in that order after the superclass
 * has built the diagram. The element set through setModelElement steers where the diagram goes,
 * what it is called and whether the project-view selection counts at all.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * モデル要素 (サブマシン状態、相互作用の利用など) の下に入れ子の図を作るコマンドの基底。
 * 要素が指定されれば ({@link #setModelElement(UModelElement)})、図はその要素が表示されている図の
 * 持ち主の下に、要素の名前で作る。作った図の設定 ({@link #configureDiagram(EntityStore, UDiagram)})
 * と要素との結び付け ({@link #afterCreate()}) も同じトランザクションで行う。
 * 問い合わせなし ({@link #setInteractive(boolean)} が false) のときは、作った図のエディタを開かない
 * (呼び出し元が開く)。
 */
public abstract class CreateNestedDiagramCommand extends CreateDiagramFromPrjCommand {

    /**
     * While set, overrides the project-view selection in canAddTo, the parent in getTargetElement
     * and the name in getDiagramName.
     */
    private UModelElement modelElement;

    /**
     * @param element 入れ子の図を作る要素
     */
    public void setModelElement(UModelElement element) {
        this.modelElement = element;
    }

    /**
     * @return 入れ子の図を作る要素。指定されていなければ null
     */
    protected UModelElement getModelElement() {
        return modelElement;
    }

    /**
     * @return 作った図。作られなかったときは null
     */
    public UDiagram getCreatedDiagram() {
        return getDiagram();
    }

    /**
     * 要素が指定されていれば、選ばれた要素ではなく {@link #getTargetElement()} の下に作る。
     * 選ばれた要素の下に作るのは、それが名前空間のときだけ。
     */
    @Override
    protected boolean canAddTo(Object model) {
        return modelElement == null && model instanceof UNamespace && super.canAddTo(model);
    }

    @Override
    protected UModelElement getDefaultParent() {
        return getTargetElement();
    }

    /**
     * @param target 図を作る対象
     * @return 対象として受け付けるなら true。このプロジェクトのモデル要素なら受け付ける
     */
    protected boolean acceptsTarget(Object target) {
        return super.canAddTo(target);
    }

    /**
     * @return 図の持ち主。受け付けた要素が図に表示されていればその図の持ち主、無ければプロジェクトのモデル
     */
    protected UModelElement getTargetElement() {
        if (acceptsTarget(modelElement) && !modelElement.getPresentations().isEmpty()) {
            // Only the element's first presentation is consulted; the parent of that
            // presentation's diagram becomes the owner.
            UDiagram diagram = ((IUPresentation) modelElement.getPresentations().get(0)).getDiagram();
            // A SimpleDiagram without a store is used here only to read the parent.
            UModelElement owner = diagram != null ? new SimpleDiagram(null, diagram).getParent() : null;
            if (owner != null) {
                return owner;
            }
        }
        // Falls back to the project model when the element is not accepted, has no presentation,
        // or its diagram or that diagram's parent is missing.
        return ModelUtil.getModel();
    }

    /**
     * @return 要素の名前 (改行は空白にする)。要素が無ければ指定された名前、無ければ空
     */
    @Override
    protected String getDiagramName() {
        if (modelElement != null) {
            // CRLF is replaced before LF, so a Windows line break gives one space: "Do\r\nRun"
            // becomes "Do Run", not "Do  Run".
            return modelElement.getNameString().replaceAll("\r\n", " ").replaceAll("\n", " ");
        }
        return getSpecifiedName() != null ? getSpecifiedName() : "";
    }

    @Override
    protected void buildDiagram() throws IllegalModelTypeException {
        super.buildDiagram();
        // Runs after the superclass has built the diagram, and configureDiagram runs before
        // afterCreate, so subclasses link an already configured diagram.
        configureDiagram(AppContext.projectManager.getCurrentProject().doc, getDiagram());
        afterCreate();
    }

    /**
     * 作って名前を付けた図を設定する。
     */
    protected void configureDiagram(EntityStore store, UDiagram diagram) {
    }

    /**
     * 作った図を要素に結び付ける。
     */
    protected void afterCreate() throws IllegalModelTypeException {
    }

    @Override
    protected void postExecute() {
        // Opening the editor and other superclass post-processing are skipped in non-interactive
        // runs.
        if (isInteractive()) {
            super.postExecute();
        }
    }
}
