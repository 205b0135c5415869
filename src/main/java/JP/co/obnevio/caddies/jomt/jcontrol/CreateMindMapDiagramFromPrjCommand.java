/*
 * Creates a mind-map diagram under a namespace chosen in the project view. createDiagram registers
 * the diagram in the store, attaches it to the namespace and marks its type. buildDiagram runs the
 * superclass build, adds a central topic titled with the diagram name and calls applyTemplate.
 * postExecute then asks the open editor to redraw that topic later on the Swing event thread.
 * rootTopic is the state shared by these steps, so applyTemplate needs buildDiagram to have run
 * first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import javax.swing.SwingUtilities;

/**
 * プロジェクトビューで選ばれた要素からマインドマップ図を作るコマンドの基底。<br>
 * 図は選ばれた要素 (名前空間) の下に作り、図の名前を持つ中心のトピック (ルート) を置いて、
 * {@link #applyTemplate()} で図の体裁を整える。作る図の名前はサブクラスが決める。
 */
public abstract class CreateMindMapDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    /** マインドマップ図の種類の名前。 */
    private static final String DIAGRAM_TYPE = "MindMap";

    /**
     * Central topic made by buildDiagram, then styled by applyTemplate and handed to the editor by
     * postExecute; it stays null until buildDiagram has run.
     */
    private IMMTopicPresentation rootTopic;

    /**
     * element からマップを作れるか。名前空間なら作れる。
     */
    protected boolean isTraceable(Object element) {
        return element instanceof UNamespace;
    }

    /**
     * element が ER のデータモデル (ER エンティティ、または ER モデルの下にある要素) なら true。
     */
    protected boolean isDataModelElement(Object element) {
        if (element instanceof EREntity) {
            return true;
        }
        if (!(element instanceof UModelElement)) {
            return false;
        }
        // Walks from the element itself up through its enclosing namespaces. Any ER model on the
        // chain makes the element data-model; reaching a null namespace ends the walk with false.
        for (Object ns = element; ns != null; ns = ((UModelElement) ns).getNamespace()) {
            if (SimpleModel.isERModel(ns)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canAddTo(Object model) {
        // Both checks must pass: the superclass's rule and being a namespace.
        return super.canAddTo(model) && isTraceable(model);
    }

    @Override
    protected UModelElement getDefaultParent() {
        return ModelUtil.getModel();
    }

    /**
     * uModel (名前空間) の下にマインドマップ図を作る。
     */
    @Override
    protected UDiagram createDiagram(EntityStore doc, UModelElement uModel) {
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        // The diagram is registered in the store before SimpleDiagram edits it.
        doc.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(doc, diagram);
        // A non-namespace element hands the diagram to its own namespace instead, e.g. a selected
        // non-namespace element inside package P puts the diagram under P.
        UNamespace owner = uModel instanceof UNamespace ? (UNamespace) uModel : uModel.getNamespace();
        simpleDiagram.setNamespace(owner, diagram);
        simpleDiagram.setDiagramType(DIAGRAM_TYPE);
        return diagram;
    }

    /**
     * 図の名前を持つ中心のトピックを置き、体裁を整える。
     */
    @Override
    protected void buildDiagram() throws IllegalModelTypeException {
        super.buildDiagram();
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        UDiagram diagram = getCreatedDiagram();
        MMTopicPresentation root = new MMTopicPresentation();
        doc.add(root);
        // The root topic is attached with no model element; it is a presentation only.
        new SimpleDiagram(doc, diagram).addPresentation(root, null);
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        root.setText(diagram.getNameString());
        rootTopic = root;
        // applyTemplate runs only after the topic is on the diagram and has its text, since
        // fitting its size to the text needs both.
        applyTemplate();
    }

    /**
     * 図の体裁を整える。図のスタイルを中心のトピックに当て、文字に合った大きさにして、
     * トピックを並べる。
     */
    protected void applyTemplate() throws IllegalModelTypeException {
        UDiagram diagram = getCreatedDiagram();
        PresentationInitializer.initialize(diagram, rootTopic);
        rootTopic.setDefaultColor();
        ((UMindMapDiagram) diagram).startLayout();
    }

    /**
     * 画面があれば、開いたエディタで中心のトピックを描き直させる。
     */
    @Override
    protected void postExecute() {
        super.postExecute();
        // With no interactive UI (batch mode, headless, or no application context) there is no
        // editor to refresh.
        if (AppContext.isBatchMode() || AppContext.isHeadless() || AppContext.applicationContext == null) {
            return;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null && rootTopic != null) {
            // The refresh is queued on the Swing event thread rather than run here, and only when
            // both an editor view and a root topic exist.
            SwingUtilities.invokeLater(new TopicRefreshTask(this, view, rootTopic));
        }
    }

    /**
     * "Name%arg" で指定された図の名前。無ければ null。
     */
    protected String getPresetName() {
        return getSpecifiedName();
    }

    /**
     * 作った図。作られなかったときは null。
     */
    public UDiagram getCreatedDiagram() {
        return getDiagram();
    }
}
