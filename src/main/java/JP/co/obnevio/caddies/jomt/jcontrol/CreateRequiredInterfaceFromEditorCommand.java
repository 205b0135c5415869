/*
 * Adds a new, unnamed interface classifier next to a chosen element on a diagram and links the two
 * with a relation built by a nested command. execute picks the target: the one set by the caller,
 * or else the single selected rectangle presentation. It checks that the target's model is a
 * classifier, component instance or property. Then, in one store transaction, it builds the
 * interface and its presentation, runs the relation command with the interface as source and the
 * target as destination, and commits only if that command reports status 0. Subclasses can change
 * the notation, the line presentation and the relation command through the three protected factory
 * methods.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

/**
 * 図上で選んだ要素 (分類子、コンポーネントのインスタンス、ポート、パート) に新しいインターフェイスを
 * 付けるコマンド。インターフェイスは図の名前空間に名前なしで作り、要素の右に
 * {@link #getInterfaceKind()} の記法で置き、{@link #createRelationCommand()} の関係
 * (ここでは使用依存、つまり要求インターフェイス) で結ぶ。関係の始点はインターフェイス、終点は要素。
 */
public class CreateRequiredInterfaceFromEditorCommand extends BaseCommand {

    /** 要素とインターフェイスの間隔。 */
    private static final double DISTANCE = 60;

    /**
     * Element the interface is attached to. Once execute fills it from the selection, it stays set
     * for later runs of the same command.
     */
    private IRectPresentation targetPresentation;

    /**
     * Set only after the transaction has committed, so it stays null when the target was rejected
     * or any step failed.
     */
    private IClassifierPresentation interfacePresentation;

    /**
     * インターフェイスを付ける要素の図要素。設定しなければ今の図で選ばれている図要素を使う。
     */
    public void setTargetPresentation(IRectPresentation targetPresentation) {
        this.targetPresentation = targetPresentation;
    }

    /**
     * 作ったインターフェイスの図要素。作られなかったときは null。
     */
    public IClassifierPresentation getInterfacePresentation() {
        return interfacePresentation;
    }

    /**
     * 作るインターフェイスの記法。要求インターフェイスはソケット
     * ({@link IClassifierPresentation#NOTATION_REQUIRED_INTERFACE})。
     */
    protected int getInterfaceKind() {
        return IClassifierPresentation.NOTATION_REQUIRED_INTERFACE;
    }

    /**
     * インターフェイスと要素を結ぶ線の図要素。
     */
    protected IDependencyPresentation createDependencyPresentation() {
        return new UsagePresentation();
    }

    /**
     * インターフェイスと要素を結ぶ関係を作るコマンド。
     */
    protected CreateRelationCommand createRelationCommand() {
        return new CreateUsageCommand();
    }

    @Override
    public void execute() {
        // Starts as failure (1). Only the fully committed path switches it to 0, the same value
        // the relation check below treats as success.
        setStatus(1);
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (targetPresentation == null) {
            targetPresentation = findSelectedPresentation();
        }
        // A missing store, no target, or a model that is not a classifier, component instance or
        // property ends the run with status 1 and nothing written to the store.
        if (store == null || targetPresentation == null || !isTarget(targetPresentation.getModel())) {
            return;
        }
        UDiagram diagram = targetPresentation.getDiagram();
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            IClassifierPresentation created = createInterface(store, diagram);

            CreateRelationCommand relation = createRelationCommand();
            // The nested command must not open or close its own transaction, so its changes join
            // this one and are rolled back with it.
            relation.setUseTransaction(false);
            relation.setTransactional(false);
            relation.setDiagram(diagram);
            relation.setPresentation(createDependencyPresentation());
            // The interface is the source and the target element the destination.
            // CreateUsageCommand maps these to supplier and client, so the target element is the
            // side that uses the interface.
            relation.setSourcePresentation(created);
            relation.setTargetPresentation(targetPresentation);
            executeCommand(relation);
            // A nonzero status from the relation would leave the freshly added interface unlinked,
            // so the whole transaction is aborted.
            if (relation.getStatus() != 0) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                return;
            }
            if (useTransaction) {
                store.commitTransaction();
            }
            interfacePresentation = created;
            setStatus(0);
        } catch (Exception e) {
            // The failure may have come before beginTransaction ran, hence the isInTransaction
            // check before aborting.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    /**
     * The classifier is added to the store before the helper sets its namespace and the interface
     * stereotype. Likewise the presentation is added to the store before it is attached to the
     * diagram.
     */
    private IClassifierPresentation createInterface(EntityStore store, UDiagram diagram) {
        UClassifier anInterface = new UClassImp();
        anInterface.setNameString("");
        store.add(anInterface);
        SimpleClassifier simpleClassifier = new SimpleClassifier(store, anInterface);
        simpleClassifier.setNamespace(diagram.getNamespace(), anInterface);
        simpleClassifier.addStereotype("interface");

        ClassifierPresentation presentation = new ClassifierPresentation();
        store.add(presentation);
        new SimpleDiagram(store, diagram).addPresentation(presentation, anInterface);
        presentation.setNotationType(getInterfaceKind());
        // Depth is one less than what PresentationUtil.getMinDepth returns for the diagram, giving
        // the new presentation a depth apart from those that call counts.
        presentation.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
        PresentationInitializer.initialize(diagram, presentation);
        // Position is set after initialize, at the target's right edge plus DISTANCE and level
        // with its top. For example, a target reaching x 200 with top y 50 gives (260, 50).
        presentation.setLocation(new Pnt2d(targetPresentation.getMaxX() + DISTANCE,
                targetPresentation.getMinY()));
        presentation.setDefaultColor();
        return presentation;
    }

    private boolean isTarget(UModelElement model) {
        return model instanceof UClassifier || model instanceof UComponentInstance
                || model instanceof UProperty;
    }

    /**
     * Returns a presentation only when exactly one item is selected in the current diagram view
     * and it is a rectangle presentation. No application context, no view, several selected items
     * or a non-rectangle selection all yield null.
     */
    private IRectPresentation findSelectedPresentation() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        UPresentation[] selected = view.getSelectedPresentations();
        if (selected.length == 1 && selected[0] instanceof IRectPresentation) {
            return (IRectPresentation) selected[0];
        }
        return null;
    }
}
