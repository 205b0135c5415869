/*
 * Creates a classifier under the element chosen in the project tree. execute reads the selection,
 * walks up to the nearest package or falls back to the project model, and lets the subclass build
 * the classifier there. It then checks that the classifier is well formed and commits; in node
 * mode the result is then handed to the view manager. Semantic and transaction errors abort and
 * are reported, while other runtime errors abort and are rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * プロジェクトツリーで選ばれている要素の下に分類子を作るコマンドの基底。分類子そのものはサブクラスの
 * {@link #createClassifier(EntityStore, UNamespace)} が作る。
 */
public abstract class CreateClassifierFromPrjCommand extends BaseCommand {

    /** ツリーで選ばれている要素。 */
    protected UModelElement selectedElement;

    private boolean nodeMode = false;

    private UClassifier createdClassifier;

    /**
     * ノードモードなら、作った後にその分類子をプロパティビューに表示する。
     */
    protected void setNodeMode(boolean nodeMode) {
        this.nodeMode = nodeMode;
    }

    /**
     * namespace に分類子を作って返す。
     */
    protected abstract UClassifier createClassifier(EntityStore store, UNamespace ns);

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Read fresh on each run and stored in the protected field, so subclasses can inspect the
        // selection while building the classifier.
        selectedElement = AppContext.selectionManager.getSelectedElement();
        UNamespace ns = getNamespace();
        // The namespace can be null only when no package is found and the fallback model is null.
        if (store == null || ns == null) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            UClassifier classifier = createClassifier(store, ns);
            // Validation runs inside the transaction, so anything it throws is handled by the
            // aborting catches below.
            classifier.ensureWellFormed();
            if (useTransaction) {
                store.commitTransaction();
            }
            // Assigned only after a successful commit, and every catch returns or rethrows, so the
            // display step below always has a created classifier.
            createdClassifier = classifier;
        } catch (UMLSemanticsException e) {
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (BadTransactionException e) {
            abort(store);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            abort(store);
            // Unexpected runtime errors are not reported here; after the abort they propagate to
            // the caller.
            throw e;
        }
        if (nodeMode && AppContext.viewManager != null) {
            AppContext.viewManager.showElement(createdClassifier);
        }
    }

    /**
     * Marks the command failed first, then aborts only a transaction that this command opened and
     * that is still open.
     */
    private void abort(EntityStore store) {
        setStatus(FAILED);
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
    }

    /**
     * 選ばれている要素がパッケージならそれ、そうでなければその要素を含む最も近いパッケージ、
     * 何も選ばれていなければプロジェクトのモデル。
     */
    private UNamespace getNamespace() {
        // With a class selected inside package P, the walk moves from the class to P through
        // getNamespace and returns P; a selected package is returned as is.
        for (UModelElement e = selectedElement; e != null; e = e.getNamespace()) {
            if (e instanceof UPackage) {
                return (UNamespace) e;
            }
        }
        return ModelUtil.getModel();
    }

    /**
     * @return 作った分類子。作られなかったときは null
     */
    public UClassifier getCreatedClassifier() {
        return createdClassifier;
    }
}
