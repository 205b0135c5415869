/*
 * Creates a classifier and its rectangle presentation on a diagram in one transaction. A caller
 * sets the presentation, the diagram and an optional container, then calls execute. The subclass
 * builds the classifier in the container's namespace or the diagram's. The presentation is then
 * stored, bound, colored and sized, and the transaction is committed before the view is refreshed
 * and optionally selected. Errors are reported and the transaction is aborted; two flags let the
 * caller tell a transaction failure from an unexpected error.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * 図上に分類子とその表示を作るコマンドの基底。分類子そのものはサブクラスの
 * {@link #createClassifier(EntityStore, UNamespace)} が作る。
 */
public abstract class CreateClassifierCommand extends BaseCommand {

    private IRectPresentation presentation;

    /**
     * Read only by getNamespace; a container whose model is not a namespace is ignored rather than
     * rejected.
     */
    private IJomtPresentation container;

    private UDiagram diagram;

    private boolean selectOnCreate = false;

    /**
     * Set only after the commit succeeds, so it stays null on every failure path.
     */
    private UClassifier createdClassifier;

    /**
     * Set only by the BadTransactionException handler.
     */
    private boolean failed = false;

    /**
     * Set only by the outer handler. That handler receives anything not caught inside, including
     * exceptions rethrown from the inner catch-all.
     */
    private boolean errored = false;

    /**
     * 作る分類子の表示。
     */
    public void setPresentation(IRectPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 置き場となる表示。その要素が名前空間なら分類子はその中に作られ、null なら図の名前空間に作られる。
     */
    public void setContainer(IJomtPresentation container) {
        this.container = container;
    }

    /**
     * 表示を置く図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 作った後に今の図でその表示を選ぶか。
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * namespace に分類子を作って返す。
     */
    protected abstract UClassifier createClassifier(EntityStore store, UNamespace namespace);

    @Override
    public void execute() {
        // The outer try also covers fetching the store, so a failure there is reported and flagged
        // like any other unexpected error.
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            if (presentation == null || store == null || diagram == null) {
                // A missing input ends the command without a transaction and without setting
                // failed, errored or a status.
                return;
            }
            try {
                if (useTransaction) {
                    store.beginTransaction();
                }
                // The subclass creates and places the classifier first; the presentation is stored
                // and bound only once a classifier exists.
                UClassifier classifier = createClassifier(store, getNamespace());
                store.add(presentation);
                new SimpleDiagram(store, diagram).addPresentation(presentation, classifier);
                presentation.setDefaultColor();
                if (presentation instanceof ILabelPresentation) {
                    // Only label presentations get the configured or text-fitted size; other
                    // rectangles keep the size they were given.
                    resizeLabel((ILabelPresentation) presentation);
                }
                if (useTransaction) {
                    // The refresh and selection below run after the commit, so they act on the
                    // committed model.
                    store.commitTransaction();
                }
                createdClassifier = classifier;
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(true);
                }
                if (selectOnCreate && AppContext.applicationContext != null) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    if (view != null) {
                        view.selectPresentation(presentation);
                    }
                }
            } catch (UMLSemanticsException error) {
                ErrorReporter.showMessage("uml", error.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
                failed = true;
            } catch (IllegalModelTypeException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception ex) {
                // Any other exception aborts here and is then rethrown to the outer handler, which
                // reports it once and sets errored.
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw ex;
            }
        } catch (Exception error) {
            ErrorReporter.showException(error);
            errored = true;
        }
    }

    /**
     * With a container whose model is a package, the classifier goes into that package. With no
     * container, or one showing a non-namespace element, it goes into the diagram's namespace.
     */
    private UNamespace getNamespace() {
        if (container != null && container.getModel() instanceof UNamespace) {
            return (UNamespace) container.getModel();
        }
        return diagram.getNamespace();
    }

    /**
     * 作った分類子。作られなかったときは null。
     */
    public UClassifier getCreatedClassifier() {
        return createdClassifier;
    }

    /**
     * BadTransactionException で終わったとき true。
     */
    public boolean hasTransactionFailed() {
        return failed;
    }

    /**
     * 予期しない例外で終わったとき true。
     */
    public boolean hasError() {
        return errored;
    }

    /**
     * 新しい図要素の大きさ: 既定の大きさの設定があればその大きさ、無ければ文字に合わせた大きさにします。
     */
    private static void resizeLabel(ILabelPresentation label) {
        // With a fixed size setting, auto-resize is switched off and the stored width and height
        // are applied; otherwise auto-resize is switched on and the label is fitted once now.
        LabelSizeSetting size = new LabelSizeSetting(label);
        if (size.isFixedSize()) {
            label.setAutoResize(false);
            label.setWidth(size.getWidth());
            label.setHeight(size.getHeight());
        } else {
            label.setAutoResize(true);
            label.resize();
        }
    }
}
