/*
 * Creates an instance and its rectangle presentation on a diagram. execute needs a presentation, a
 * diagram and the current project's store. It optionally opens a transaction, lets the subclass
 * create the instance in the chosen namespace, adds the presentation to the store and binds it to
 * the instance on the diagram. After a successful commit, it records the instance, refreshes the
 * view and can select the presentation. Failures are reported in place rather than thrown. Callers
 * learn the outcome from getCreatedInstance, hasTransactionFailed and hasError.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * 図上にインスタンス (オブジェクト、ノードインスタンスなど) とその表示を作るコマンドの基底。
 * インスタンスそのものはサブクラスの {@link #createInstance(EntityStore, UNamespace)} が作る。
 * "Name%arg" の arg はインスタンスの名前になる。
 */
public abstract class CreateInstanceCommand extends BaseCommand {

    private IRectPresentation presentation;

    private IJomtPresentation container;

    private UDiagram diagram;

    private boolean selectOnCreate = false;

    private UInstance createdInstance;

    /** 作るインスタンスの名前。null なら名前を付けない */
    protected String instanceName;

    private boolean failed = false;

    private boolean errored = false;

    /**
     * 引数をインスタンスの名前にします。
     */
    @Override
    public void setArgument(String argument) {
        super.setArgument(argument);
        // The argument is also kept as instanceName, while the base class receives it as well.
        instanceName = argument;
    }

    /**
     * 作るインスタンスの表示。
     */
    public void setPresentation(IRectPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 置き場となる表示。その要素が名前空間ならインスタンスはその中に作られ、null なら図の名前空間に作られる。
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
     * namespace にインスタンスを作って返す。
     */
    protected abstract UInstance createInstance(EntityStore store, UNamespace namespace);

    @Override
    public void execute() {
        try {
            // A null current project makes this dereference throw. The outer catch reports that,
            // and hasError becomes true.
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // Returning here leaves createdInstance null and both flags false.
            if (presentation == null || store == null || diagram == null) {
                return;
            }
            try {
                // When useTransaction is false, all changes go into whatever transaction the
                // caller has open.
                if (useTransaction) {
                    store.beginTransaction();
                }
                UInstance instance = createInstance(store, getNamespace());
                store.add(presentation);
                // The presentation is added to the store first and only then bound to the instance
                // on the diagram. setDefaultColor runs after this binding.
                new SimpleDiagram(store, diagram).addPresentation(presentation, instance);
                presentation.setDefaultColor();
                if (useTransaction) {
                    store.commitTransaction();
                }
                // createdInstance is set only after the commit, so it stays null on any failure
                // path.
                createdInstance = instance;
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
                // A semantics error is shown as a message. It sets neither flag, so callers see
                // only a null created instance.
                ErrorReporter.showMessage("uml", error.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
                // failed is set only on this path, so hasTransactionFailed reports a transaction
                // error and nothing else.
                failed = true;
            } catch (IllegalModelTypeException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                // Unexpected exceptions are rethrown after the abort. The outer catch then reports
                // them and sets errored.
                throw ex;
            }
        } catch (Exception error) {
            ErrorReporter.showException(error);
            errored = true;
        }
    }

    private UNamespace getNamespace() {
        // A container whose model is a namespace takes the instance. Otherwise the diagram's
        // namespace is used, and diagram is already known to be non-null from the check in
        // execute.
        if (container != null && container.getModel() instanceof UNamespace) {
            return (UNamespace) container.getModel();
        }
        return diagram.getNamespace();
    }

    /**
     * 作ったインスタンス。作られなかったときは null。
     */
    public UInstance getCreatedInstance() {
        return createdInstance;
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
}
