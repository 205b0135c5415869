/*
 * Creates an unnamed part as an attribute of a classifier and places its presentation on a
 * composite structure diagram. The owner comes from the container box's classifier or else the
 * diagram's namespace. The work runs in one optional transaction. A UML semantics error and other
 * runtime errors are reported differently, and both roll back and set FAILED. The new presentation
 * can be selected afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * 複合構造図にパート (分類子の属性) とその図要素を作るコマンド。置き場となるクラスの箱があれば
 * そのクラスの内部のパートとして、無ければ図を持つ分類子のパートとして、名前なしで作る。
 */
public class CreatePartCommand extends BaseCommand {

    private IPartPresentation presentation;

    private IJomtPresentation container;

    private UDiagram diagram;

    private boolean selectOnCreate = false;

    /**
     * Set only after the transaction commits, so it stays null after any failure.
     */
    private UAttribute createdPart;

    /**
     * 作るパートの図要素 (位置を決めたもの)。
     */
    public void setPresentation(IPartPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * パートを持つクラスの箱。null なら図を持つ分類子がパートを持つ。
     */
    public void setContainer(IJomtPresentation container) {
        this.container = container;
    }

    /**
     * 図要素を置く図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 作った後に今の図でその図要素を選ぶか。
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * 作ったパート。作られなかったときは null。
     */
    public UAttribute getCreatedPart() {
        return createdPart;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // The owner is resolved before validation; a missing presentation, store or owner fails
        // with no transaction opened.
        UClassifier owner = getOwner();
        if (presentation == null || store == null || owner == null) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // The part is an attribute of the owner with an empty name.
            UAttribute part = new SimpleAttribute(store).createAttribute(owner, null, "");
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, part);
            // Marked internal whenever a container box is set.
            presentation.setInternalPart(container != null);
            presentation.setDefaultColor();
            // The owner is refreshed inside the transaction, once the new attribute and its
            // presentation both exist.
            ElementRefresher.refresh(owner);
            if (useTransaction) {
                store.commitTransaction();
            }
            createdPart = part;
        } catch (UMLSemanticsException e) {
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (RuntimeException e) {
            abort(store);
            ErrorReporter.showException(e);
            return;
        }
        // Selection happens after the commit, and only when a UI context and a current view exist.
        if (selectOnCreate && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(presentation);
            }
        }
    }

    private UClassifier getOwner() {
        // A container box whose model is a classifier takes precedence; otherwise the diagram's
        // namespace is used if it is a classifier.
        if (container != null && container.getModel() instanceof UClassifier) {
            return (UClassifier) container.getModel();
        }
        if (diagram != null && diagram.getNamespace() instanceof UClassifier) {
            return (UClassifier) diagram.getNamespace();
        }
        return null;
    }

    private void abort(EntityStore store) {
        // Rolls back only a transaction this command opened that is still open.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(FAILED);
    }
}
