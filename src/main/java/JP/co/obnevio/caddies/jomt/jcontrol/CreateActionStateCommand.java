/*
 * Creates an action state in the model and shows it on a state chart diagram in one step. A caller
 * sets the presentation, the diagram and optionally the parent state, then calls execute. execute
 * checks these inputs, then builds and names the state, nests it in its container, binds and sizes
 * the presentation, and commits. On an activity diagram it also assigns the state to a partition
 * based on the presentation. A failure aborts the transaction and reports the error, and the
 * created state is kept only after the commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jutil.SwimlaneAssigner;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * アクティビティ図にアクション状態とその図要素を作るコマンド。アクション状態は親の複合状態
 * (無ければ図の状態機械のトップ) に入り、図要素の位置のパーティションに割り当てられる。
 * 名前はアクション状態の既定の名前に番号を付けたもの。
 */
public class CreateActionStateCommand extends BaseCommand {

    /**
     * Already positioned by the caller; it is added to the store as given and becomes the state's
     * view.
     */
    private IActionStatePresentation presentation;

    private UDiagram diagram;

    private UCompositeState parentState;

    /**
     * Off by default, so the current selection is left alone unless the caller asks for it.
     */
    private boolean selectOnCreate = false;

    /**
     * Filled only at the end of a successful run, so it stays null after any failure.
     */
    private UActionState actionState;

    /**
     * 作るアクション状態の図要素 (位置を決めたもの)。
     */
    public void setPresentation(IActionStatePresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 図要素を置く図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * アクション状態を入れる複合状態。null なら図の状態機械のトップ。
     */
    public void setParentState(UCompositeState parentState) {
        this.parentState = parentState;
    }

    /**
     * 作った後に今の図でその図要素を選ぶか。
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * 作ったアクション状態。作られなかったときは null。
     */
    public UActionState getActionState() {
        return actionState;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        EntityStore store = project.doc;
        // A missing presentation or store, or a diagram that is not a state chart diagram, fails
        // the command before any transaction is opened, since only such a diagram supplies a state
        // machine top.
        if (presentation == null || store == null || !(diagram instanceof UStateChartDiagram)) {
            setStatus(FAILED);
            return;
        }
        // Without a parent state the new state goes directly under the top composite state of the
        // diagram's state machine.
        UCompositeState container = parentState != null ? parentState
                : ((UStateChartDiagram) diagram).getStateMachine().getTop();
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            UActionStateImp state = new UActionStateImp();
            store.add(state);
            // The counter is read and then incremented, so with actionStateNum at 3 the name is
            // the configured label followed by 3, and the next action state gets 4.
            new SimpleModelElement(store, state).setName(
                    SystemSettings.getInstance().getString("uml.action_state.label")
                    + project.actionStateNum++);
            new SimpleCompositeState(store, container).addSubvertex(state);
            // Only activity diagrams get a partition assignment; on any other state chart diagram
            // the state is not put in a swimlane.
            if (diagram instanceof UActivityDiagram) {
                SwimlaneAssigner.assign(store, (UActivityDiagram) diagram, state, presentation);
            }
            store.add(presentation);
            new SimpleStateChartDiagram(store, diagram).addPresentation(presentation, state);
            presentation.setDefaultColor();
            state.ensureWellFormed();
            resizeLabel(presentation);
            presentation.resizeContainer();
            ElementRefresher.refresh(state);
            if (useTransaction) {
                store.commitTransaction();
            }
            // Assigned after the commit, so an exception from any earlier step, including the
            // commit, leaves getActionState returning null.
            actionState = state;
        } catch (UMLSemanticsException e) {
            // Semantic rule violations are shown as a plain message in the uml category, and other
            // runtime errors are shown as exceptions; both abort first and skip selection.
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (RuntimeException e) {
            abort(store);
            ErrorReporter.showException(e);
            return;
        }
        if (selectOnCreate && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(presentation);
            }
        }
    }

    /**
     * Aborts only when this command opened the transaction and it is still open, so a transaction
     * owned by the caller is left to the caller; the status is marked failed either way.
     */
    private void abort(EntityStore store) {
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(FAILED);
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
