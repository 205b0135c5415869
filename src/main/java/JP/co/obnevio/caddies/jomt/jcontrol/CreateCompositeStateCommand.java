/*
 * Creates a composite state on a state chart diagram. It first picks the parent state, then
 * creates the unnamed state and registers and attaches the presentation, and finally sizes the
 * label and refreshes. Callers set the presentation, the diagram, an optional container and the
 * selection flag before execute, and can read the new state afterwards through getCreatedState. A
 * UML semantics error is shown as a message and any other runtime failure as an exception. Both
 * roll back the transaction and leave the status FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * ステートマシン図に状態 (複合状態) とその図要素を作るコマンド。状態は親の複合状態
 * (無ければ図の状態機械のトップ) に名前なしで入る。
 */
public class CreateCompositeStateCommand extends BaseCommand {

    private ICompositeStatePresentation presentation;

    private UCompositeState container;

    private UDiagram diagram;

    /**
     * False by default, so nothing is selected unless asked.
     */
    private boolean selectOnCreate = false;

    /**
     * Set only after the transaction commits.
     */
    private UCompositeState createdState;

    /**
     * 作る状態の図要素 (位置を決めたもの)。
     */
    public void setPresentation(ICompositeStatePresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 状態を入れる複合状態。null なら図の状態機械のトップ。
     */
    public void setContainer(UCompositeState container) {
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
     * 作った状態。作られなかったときは null。
     */
    public UCompositeState getCreatedState() {
        return createdState;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Without a presentation, a store and a state chart diagram, the command fails before any
        // transaction begins.
        if (presentation == null || store == null || !(diagram instanceof UStateChartDiagram)) {
            setStatus(FAILED);
            return;
        }
        // Resolved outside the try, so a failure here is not reported through ErrorReporter.
        UCompositeState parent = container != null ? container
                : ((UStateChartDiagram) diagram).getStateMachine().getTop();
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            UCompositeState state = new SimpleCompositeState(store).createCompositeState(parent, "");
            store.add(presentation);
            new SimpleStateChartDiagram(store, diagram).addPresentation(presentation, state);
            presentation.setDefaultColor();
            // Well-formedness is checked only after the presentation is attached and colored,
            // inside the same transaction.
            state.ensureWellFormed();
            resizeLabel(presentation);
            presentation.resizeContainer();
            ElementRefresher.refresh(state);
            if (useTransaction) {
                store.commitTransaction();
            }
            createdState = state;
        } catch (UMLSemanticsException e) {
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
            // Returning here keeps a failed creation from selecting the presentation.
            return;
        } catch (RuntimeException e) {
            abort(store);
            ErrorReporter.showException(e);
            return;
        }
        // Selection happens after the commit, and only when an application context and a current
        // diagram view exist.
        if (selectOnCreate && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(presentation);
            }
        }
    }

    private void abort(EntityStore store) {
        // Rolls back only a transaction that this command opened and that is still open, then
        // marks the command FAILED.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(FAILED);
    }

    /**
     * 新しい図要素の大きさ: 既定の大きさの設定があればその大きさ、無ければ文字に合わせた大きさにします。
     */
    private static void resizeLabel(ILabelPresentation label) {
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
