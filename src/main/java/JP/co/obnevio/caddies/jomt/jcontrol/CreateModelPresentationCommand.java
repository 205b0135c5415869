/*
 * Places presentations of existing model elements on a diagram in one pass, inside its own
 * transaction or a caller's. Each element gets a matching presentation type, is optionally
 * imported into the store, and is positioned, layered, contained and styled. Every placement
 * shifts the next one diagonally. The results are collected for getPresentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 既にあるモデル要素の図要素を図に置くコマンド。分類子 (ユースケース、ノード、コンポーネントはそれぞれの
 * 図要素)、ノードとコンポーネントのインスタンスを置ける。置けないモデル要素は飛ばす。二つ目以降の図要素は少しずつずらして置く。
 * 呼び出し元のトランザクションが開いていれば、その中で置く。
 */
public class CreateModelPresentationCommand extends BaseCommand {

    /** 二つ目以降の図要素をずらす幅。 */
    private static final double OFFSET = 20;

    /**
     * Model elements to place; the set's iteration order decides placement order and offsets.
     */
    private Set models;

    private UDiagram diagram;

    private Pnt2d location;

    private IRectPresentation container;

    private boolean refreshView = true;

    private boolean imported = false;

    /**
     * Filled by execute in placement order. It is replaced by a new empty list at the start of
     * each run and again on failure.
     */
    private List presentations = new ArrayList();

    /**
     * 図に置くモデル要素。
     */
    public void setModels(Set models) {
        this.models = models;
    }

    /**
     * 置く図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 一つ目の図要素の位置。
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * 図要素を入れる図要素。null なら図の上にじかに置く。
     */
    public void setContainer(IRectPresentation container) {
        this.container = container;
    }

    /**
     * 置いた後に図を更新するか。
     */
    public void setRefreshView(boolean refreshView) {
        this.refreshView = refreshView;
    }

    /**
     * モデル要素が外から持ち込まれたものか。true なら、まだストアに無いモデル要素をストアに登録し、
     * 所有者の無いものを図の名前空間に置いてから図要素を作る。
     */
    public void setImported(boolean imported) {
        this.imported = imported;
    }

    /**
     * 作った図要素 (置いた順)。
     */
    public List getPresentations() {
        return presentations;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Nothing happens, not even a view refresh or a status change, when there is no store or
        // diagram, or nothing to place.
        if (store == null || diagram == null || models == null || models.isEmpty()) {
            return;
        }
        // A transaction is opened here only when allowed and none is already open. Inside a
        // caller's transaction, commit or abort is left to the caller.
        boolean transaction = useTransaction && !store.isInTransaction();
        presentations = new ArrayList();
        try {
            if (transaction) {
                store.beginTransaction();
            }
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
            // Without a location, placement starts at the origin.
            Pnt2d next = location != null ? location : new Pnt2d(0, 0);
            // All new presentations share one depth, one below the smallest depth already on the
            // diagram; e.g. a minimum of 3 gives each of them depth 2.
            int depth = PresentationUtil.getMinDepth(diagram) - 1;
            for (Iterator it = models.iterator(); it.hasNext();) {
                Object model = it.next();
                ILabelPresentation presentation = createPresentation(model);
                // Unsupported elements are skipped before any import or offset, so they leave no
                // gap in the diagonal.
                if (presentation == null) {
                    continue;
                }
                if (imported) {
                    importModel(store, (UModelElement) model);
                }
                store.add(presentation);
                simpleDiagram.addPresentation(presentation, (UModelElement) model);
                presentation.setLocation(next);
                presentation.setDepth(depth);
                if (container != null) {
                    presentation.setContainer(container);
                }
                // Styling from the diagram is applied after location, depth and container are set.
                PresentationInitializer.initialize(diagram, presentation);
                presentation.setDefaultColor();
                presentations.add(presentation);
                // Each placed element shifts the next one 20 right and 20 down: starting from
                // (100, 50), the second lands at (120, 70) and the third at (140, 90).
                next = new Pnt2d(next.x + OFFSET, next.y + OFFSET);
            }
            if (transaction) {
                store.commitTransaction();
            }
            setStatus(0);
        } catch (Exception e) {
            if (transaction) {
                store.abortTransaction();
            }
            presentations = new ArrayList();
            setStatus(1);
            ErrorReporter.showException(e);
        }
        // The refresh runs after success and after failure alike.
        if (refreshView && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    /**
     * モデル要素に合う図要素。置けないモデル要素なら null。
     */
    private ILabelPresentation createPresentation(Object model) {
        // Instance types and specific classifier types are tested before UClassifier, so a node,
        // component or use case gets its own presentation instead of the generic one.
        if (model instanceof UNodeInstance) {
            return new NodeInstancePresentation();
        }
        if (model instanceof UComponentInstance) {
            return new ComponentInstancePresentation();
        }
        if (model instanceof UNode) {
            return new NodePresentation();
        }
        if (model instanceof UComponent) {
            return new ComponentPresentation();
        }
        if (model instanceof UUseCase) {
            return new UseCasePresentation();
        }
        if (model instanceof UClassifier) {
            return new ClassifierPresentation();
        }
        return null;
    }

    private void importModel(EntityStore store, UModelElement model) {
        // Adds the element only when the store lacks it, so an element already in the store is not
        // registered twice.
        if (!store.contains(model)) {
            store.add(model);
        }
        // Only an ownerless element is moved, and only when the diagram itself has a namespace.
        if (model.getNamespace() == null && diagram.getNamespace() != null) {
            new SimpleModelElement(store).setNamespace(diagram.getNamespace(), model);
        }
    }
}
