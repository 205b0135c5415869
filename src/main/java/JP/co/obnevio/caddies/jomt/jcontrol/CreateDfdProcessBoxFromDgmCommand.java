/*
 * Creates a data flow diagram process box on an activity diagram. The box is a subactivity state
 * tagged as a process and named from a label setting plus the project's running counter. It is
 * placed under the state machine's top and given a presentation at the requested location. The
 * command runs only when the requested element types include an action state. All model work is
 * one transaction when useTransaction is set. On success the presentation is kept for
 * getCreatedPresentation and optionally selected in the current view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Set;

/**
 * データフロー図にプロセスボックスを作るコマンド。プロセスボックスは図の状態機械のトップに入る
 * サブアクティビティ状態 (タグ付き値 "jude.dfd.kind.processbox" が "true") で、下位のデータフロー図を
 * 持てる。作る要素の種類にアクション状態が無ければ何も作らない。
 */
public class CreateDfdProcessBoxFromDgmCommand extends BaseCommand {

    /**
     * Only whether some member is a UActionState is used.
     */
    private Set elementTypes;

    private UDiagram diagram;

    /**
     * Null places the presentation at the origin.
     */
    private Pnt2d location;

    private boolean selectOnCreate = false;

    /**
     * Stays null unless the transaction commits.
     */
    private IUPresentation createdPresentation;

    /**
     * 作る要素の種類 (その種類の要素を入れたもの)。
     */
    public void setElementTypes(Set elementTypes) {
        this.elementTypes = elementTypes;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 図要素の位置。
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * 作った後に今の図でその図要素を選ぶか。
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * @return 作ったプロセスボックスの図要素。作らなかったときは null
     */
    public IUPresentation getCreatedPresentation() {
        return createdPresentation;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        EntityStore store = project.doc;
        // A wrong diagram kind, a missing store or no action state type fails before any
        // transaction starts.
        if (store == null || !(diagram instanceof UActivityDiagram) || !hasActionStateType()) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            USubactivityStateImp state = new USubactivityStateImp();
            store.add(state);
            SimpleModelElement simple = new SimpleModelElement(store, state);
            // Example: with the counter at 3, the name is the label followed by 3 and the counter
            // moves to 4.
            simple.setName(SystemSettings.getInstance().getString("uml.action_state.label")
                    + project.actionStateNum++);
            simple.setTaggedValue(ModelKindUtil.DFD_PROCESS_TAG, "true");
            // Process boxes always go under the top state, never under a nested state.
            new SimpleCompositeState(store, ((UActivityDiagram) diagram).getStateMachine().getTop()).addSubvertex(state);
            SubactivityStatePresentation presentation = new SubactivityStatePresentation();
            store.add(presentation);
            new SimpleStateChartDiagram(store, diagram).addPresentation(presentation, state);
            presentation.setLocation(location != null ? location : new Pnt2d(0, 0));
            // One less than the smallest depth on the diagram, so the new box's depth differs from
            // that of every existing presentation.
            presentation.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
            PresentationInitializer.initialize(diagram, presentation);
            presentation.setDefaultColor();
            state.ensureWellFormed();
            // The refresh runs inside the transaction, after the well-formedness check.
            ElementRefresher.refresh(state);
            if (useTransaction) {
                store.commitTransaction();
            }
            createdPresentation = presentation;
        } catch (UMLSemanticsException e) {
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (RuntimeException e) {
            abort(store);
            ErrorReporter.showException(e);
            return;
        }
        // Reached only on success, because both catch blocks return.
        if (selectOnCreate && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(createdPresentation);
            }
        }
    }

    private boolean hasActionStateType() {
        // A null or empty set yields false, so the command fails.
        if (elementTypes != null) {
            for (Object type : elementTypes) {
                if (type instanceof UActionState) {
                    return true;
                }
            }
        }
        return false;
    }

    private void abort(EntityStore store) {
        // Rolls back only an open transaction that this command began, then marks the command
        // FAILED.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(FAILED);
    }
}
