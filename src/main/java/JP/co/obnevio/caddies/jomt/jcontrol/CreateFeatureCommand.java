/*
 * Adds a new attribute or operation to a classifier and places it beside a base feature, all
 * inside one store transaction. The owner comes from the base feature set by a setter. With no
 * base set, it comes from a single selection in the current diagram view, which may itself set the
 * base. The subclass hook creates the feature, which lands at the end of the owner's list.
 * placeNextToBase then moves it up until it sits right after the base, or right before it. Any
 * exception aborts the transaction and marks the command FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

/**
 * 基準の属性か操作 (フィーチャ) の隣に、同じ分類子の新しいフィーチャを一つのトランザクションで作るコマンドの基底。<br>
 * 新しいフィーチャは基準の直後 (before が true なら直前) に並びます。作り方はサブクラスの
 * {@link #createFeature(EntityStore, UClassifier)} が決めます。基準を設定せずに名前で実行されたときは、
 * 開いている図で選ばれている要素 (フィーチャか分類子) に作ります。
 */
public abstract class CreateFeatureCommand extends BaseCommand {

    /** 基準のフィーチャ。 */
    protected UFeature baseFeature;

    /** 基準の前に作るなら true。 */
    protected boolean before;

    /**
     * @param attribute 基準の属性
     * @param before 基準の前に作るなら true、後なら false
     */
    public void setBaseAttribute(UAttribute attribute, boolean before) {
        this.baseFeature = attribute;
        this.before = before;
    }

    /**
     * @param operation 基準の操作
     * @param before 基準の前に作るなら true、後なら false
     */
    public void setBaseOperation(UOperation operation, boolean before) {
        this.baseFeature = operation;
        this.before = before;
    }

    @Override
    public void execute() {
        // With no base, findSelectedOwner may set baseFeature as a side effect. That later decides
        // where placeNextToBase puts the new feature.
        UClassifier owner = baseFeature != null ? baseFeature.getOwner() : findSelectedOwner();
        // Nothing is done and no status is set when there is no owner or no open project.
        if (owner == null || AppContext.projectManager.getCurrentProject() == null) {
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            store.beginTransaction();
            // Points SimpleUmlUtil at this store before any model element is created.
            SimpleUmlUtil.setEntityStore(store);
            UFeature created = createFeature(store, owner);
            // Placement happens inside the same transaction, so an abort also undoes the moves.
            placeNextToBase(new SimpleClassifier(store, owner), owner, created);
            store.commitTransaction();
        } catch (UMLSemanticsException e) {
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showMessage("uml", e.getMessage());
        } catch (BadTransactionException e) {
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            // The transaction is aborted before rethrowing, so the store is not left open while
            // the caller handles the exception.
            store.abortTransaction();
            setStatus(FAILED);
            throw e;
        }
    }

    /**
     * 基準が設定されていない (キーやメニューから名前で実行された) ときに、開いている図で一つだけ選ばれている
     * 要素を見ます。フィーチャならそれを基準にし、分類子ならその末尾に作ります。
     *
     * @return 作るフィーチャの持ち主。無ければ null
     */
    private UClassifier findSelectedOwner() {
        DiagramView view = AppContext.applicationContext != null
                ? AppContext.applicationContext.getCurrentDiagramView() : null;
        Object[] selected = view != null ? view.getSelectedHolders() : null;
        // Exactly one selected holder is required. None, several, or a non-PresentationHolder all
        // give null.
        if (selected == null || selected.length != 1 || !(selected[0] instanceof PresentationHolder)) {
            return null;
        }
        Object element = ((PresentationHolder) selected[0]).getElement();
        if (element instanceof UFeature) {
            // Making the selected feature the base places the new feature beside it, just as a
            // feature passed to the setters would.
            baseFeature = (UFeature) element;
            return baseFeature.getOwner();
        }
        // A selected classifier leaves baseFeature unset. indexOf then returns -1 below, and the
        // new feature stays at the end.
        return element instanceof UClassifier ? (UClassifier) element : null;
    }

    /**
     * 分類子の末尾に加えたフィーチャを、基準の直後 (直前) まで前に動かします。
     */
    private void placeNextToBase(SimpleClassifier simple, UClassifier owner, UFeature created) {
        boolean attribute = created instanceof UAttribute;
        List features = attribute ? owner.getStructuralFeatures() : owner.getBehavioralFeatures();
        // Example: for [a, b, c] with base b and before false, target is 2. The new feature starts
        // at index 3 and moves up once, giving [a, b, new, c]. With before true, target is 1 and
        // it moves up twice, giving [a, new, b, c].
        int target = features.indexOf(baseFeature) + (before ? 0 : 1);
        // A base that is not in this list gives -1, so nothing is moved.
        if (target < 0 || features.indexOf(baseFeature) < 0) {
            return;
        }
        while (features.indexOf(created) > target) {
            if (attribute) {
                simple.upAttribute((UAttribute) created);
            } else {
                simple.upOperation((UOperation) created);
            }
            // The list is read again after each move, so indexOf sees the new order whether or not
            // the getter returns a live list.
            features = attribute ? owner.getStructuralFeatures() : owner.getBehavioralFeatures();
        }
    }

    /**
     * 新しいフィーチャを作り、分類子に加えます。
     *
     * @param store モデルのストア (トランザクションの中)
     * @param owner 基準のフィーチャを持つ分類子
     * @return 作ったフィーチャ
     */
    protected abstract UFeature createFeature(EntityStore store, UClassifier owner);
}
