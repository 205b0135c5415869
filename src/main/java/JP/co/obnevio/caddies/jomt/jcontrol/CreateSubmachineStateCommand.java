/*
 * For each state chart diagram in the given set, creates a submachine state pointing at that
 * diagram's state machine and puts it under a composite state. It also draws the state on the
 * target state chart diagram, all within one optional transaction. Elements of the set that are
 * not state chart diagrams are skipped without effect. Presentations are collected in creation
 * order and offset diagonally one after another. On failure, the list is emptied and status set to
 * FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ステートマシン図に落とされたステートマシン図ごとに、そのステートマシンを参照するサブマシン状態と
 * その図要素を作るコマンド。サブマシン状態は親の複合状態 (無ければ図の状態機械のトップ) に、
 * 落とされた図の名前で入る。二つ目以降の図要素は少しずつずらして置く。
 */
public class CreateSubmachineStateCommand extends BaseCommand {

    /** 二つ目以降の図要素をずらす幅。 */
    private static final double OFFSET = 20;

    /**
     * Raw set, iterated in its own order; that order fixes the order and offsets of the created
     * presentations.
     */
    private Set models;

    private UDiagram diagram;

    private UCompositeState parentState;

    private Pnt2d location;

    /**
     * Replaced with a new list at the start of each run and on failure, so a list obtained earlier
     * does not see later changes.
     */
    private List presentations = new ArrayList();

    /**
     * 参照させるステートマシン図 (それ以外の要素は飛ばす)。
     */
    public void setModels(Set models) {
        this.models = models;
    }

    /**
     * 図要素を置くステートマシン図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * サブマシン状態を入れる複合状態。null なら図の状態機械のトップ。
     */
    public void setParentState(UCompositeState parentState) {
        this.parentState = parentState;
    }

    /**
     * 一つ目の図要素の位置。
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * 作った図要素 (作った順)。
     */
    public List getPresentations() {
        return presentations;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // The diagram must be a state chart diagram, since the default parent comes from its state
        // machine's top state.
        if (store == null || models == null || !(diagram instanceof UStateChartDiagram)) {
            setStatus(FAILED);
            return;
        }
        UCompositeState parent = parentState != null ? parentState
                : ((UStateChartDiagram) diagram).getStateMachine().getTop();
        presentations = new ArrayList();
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // With no location given, the first presentation goes at (0, 0).
            Pnt2d next = location != null ? location : new Pnt2d(0, 0);
            for (Iterator it = models.iterator(); it.hasNext();) {
                Object model = it.next();
                if (!(model instanceof UStateChartDiagram)) {
                    continue;
                }
                USubmachineStateImp state = new USubmachineStateImp();
                store.add(state);
                state.setNameString(((UStateChartDiagram) model).getNameString());
                // The state is stored and named, placed under the parent, and bound to its
                // submachine before any presentation exists for it.
                new SimpleCompositeState(store, parent).addSubvertex(state);
                new SimpleSubmachineState(store, state).setSubmachine(((UStateChartDiagram) model).getStateMachine());
                SubmachineStatePresentation presentation = new SubmachineStatePresentation();
                store.add(presentation);
                new SimpleStateChartDiagram(store, diagram).addPresentation(presentation, state);
                presentation.setLocation(next);
                // Depth is one less than PresentationUtil.getMinDepth for the diagram. It is taken
                // fresh on every pass, after the earlier presentations have been added.
                presentation.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
                PresentationInitializer.initialize(diagram, presentation);
                presentation.setDefaultColor();
                state.ensureWellFormed();
                presentation.resizeContainer();
                ElementRefresher.refresh(state);
                presentations.add(presentation);
                // Each further presentation moves OFFSET right and down. Starting from (100, 100),
                // the second lands at (120, 120) and the third at (140, 140).
                next = new Pnt2d(next.x + OFFSET, next.y + OFFSET);
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (UMLSemanticsException e) {
            // A UMLSemanticsException from any step of any pass lands here. It rolls back the
            // whole batch when this command owns the transaction, earlier states included.
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
        } catch (RuntimeException e) {
            abort(store);
            ErrorReporter.showException(e);
        }
    }

    /**
     * Clears the partial list along with the transaction, so getPresentations returns nothing
     * after a failure.
     */
    private void abort(EntityStore store) {
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        presentations = new ArrayList();
        setStatus(FAILED);
    }
}
