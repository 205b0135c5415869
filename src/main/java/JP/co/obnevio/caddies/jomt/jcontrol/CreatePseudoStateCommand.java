/*
 * Creates a pseudostate of a kind chosen by a subclass, places it inside a composite state, and
 * shows it on a state chart or activity diagram. Callers fill the fields through the setters and
 * then call execute. execute checks the inputs, marks the diagram view busy, creates a container
 * state when none was given, and hands over to persistPseudoState. That method wraps addToModel in
 * a transaction when useTransaction is set, and it sets status 1 after a model error. Subclasses
 * supply createPseudostate and may override shouldProceed, applyLabel, isResizable and
 * createContainerState.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PseudoStateOwner;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jutil.SwimlaneAssigner;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public abstract class CreatePseudoStateCommand extends BaseCommand {

    protected IPseudoStatePresentation presentation;
    protected UDiagram diagram;
    protected boolean refresh = false;
    /**
     * Owner that the new pseudostate is added to as a subvertex; when it is left null, execute may
     * fill it with a newly created container state.
     */
    protected UCompositeState compositeState;
    /**
     * Set by addToModel to the pseudostate the subclass created, and read back through
     * getPseudostate.
     */
    protected UPseudostate pseudostate;

    private ILabelPresentation labelPresentation;

    protected String name;

    public UPseudostate getPseudostate() {
        return pseudostate;
    }

    public void setPresentation(IPseudoStatePresentation presentation) {
        this.presentation = presentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setCompositeState(UCompositeState compositeState) {
        this.compositeState = compositeState;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void execute() {
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            // A missing presentation, store or diagram ends the command without touching the
            // status; the finally block still calls setBusy(false) although setBusy(true) was not
            // reached.
            if (presentation == null
            || store == null
            || diagram == null) {
                return;
            }

            DiagramView.setBusy(true);

            // A container state is made only when none was set and the case is not an activity
            // diagram with a swimlane-independent presentation. For example, an activity diagram
            // with a swimlane-dependent presentation and no composite state still gets one.
            if (!(diagram instanceof UActivityDiagram
                && presentation instanceof PseudoStateOwner
                && ((PseudoStateOwner) presentation).isSwimlaneIndependent())
                && compositeState == null) {
                compositeState = createContainerState((UStateChartDiagram) diagram,
                    presentation.getLocation());
            }

            // A subclass can stop here, after a container state may already have been made; the
            // status is left as it was.
            if (shouldProceed() == false) {
                return;
            }

            // persistPseudoState sets status 1 itself when adding the pseudostate fails.
            setStatus(0);
            persistPseudoState(store);
        } catch (Exception e) {
            ErrorReporter.showException(e);
            setStatus(1);
            return;
        } finally {
            DiagramView.setBusy(false);
        }
    }

    protected UCompositeState createContainerState(
        UStateChartDiagram diagram,
        Pnt2d loc) {

        return CompositeStateUtil.create(diagram, loc, false);
    }

    protected boolean shouldProceed() {
        return true;
    }

    protected void persistPseudoState(
        EntityStore store) {

        // With useTransaction off, addToModel runs inside a transaction the caller owns, and
        // errors only report the problem and set the status.
        try {
            if (useTransaction) {
                store.beginTransaction();
            }

            addToModel(store);

            if (useTransaction) {
                store.commitTransaction();
            }
            // The view is refreshed only after addToModel succeeds, with the refresh flag passed
            // through unchanged.
            if (AppContext.diagramUpdater != null) {
                AppContext.diagramUpdater.refreshView(refresh);
            }
        } catch (UMLSemanticsException error) {
            ErrorReporter.showMessage("uml", error.getMessage());
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(1);
        } catch (BadTransactionException error) {
            ErrorReporter.showException(error);
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(1);
        } catch (IllegalModelTypeException error) {
            ErrorReporter.showException(error);
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(1);
        }
    }

    public void addToModel(EntityStore store)
        throws IllegalModelTypeException {
        // Order matters: the pseudostate joins its composite state before the presentation is
        // registered in the store and tied to it on the diagram. It is checked for well-formedness
        // only after these links exist, and before sizing.
        SimpleStateChartDiagram diag = new SimpleStateChartDiagram(store, diagram);
        pseudostate = createPseudostate(store);
        SimpleCompositeState composite = new SimpleCompositeState(store, compositeState);
        composite.addSubvertex(pseudostate);

        applyLabel(labelPresentation);

        // Swimlane assignment covers the remaining activity-diagram case, the one where the
        // presentation is not swimlane-independent.
        if (diagram instanceof UActivityDiagram
        && !(presentation instanceof PseudoStateOwner
            && ((PseudoStateOwner) presentation).isSwimlaneIndependent())) {

            SwimlaneAssigner.assign(store, (UActivityDiagram) diagram, pseudostate, presentation);
        }

        store.add(presentation);
        diag.addPresentation(presentation, pseudostate);

        presentation.setDefaultColor();

        pseudostate.ensureWellFormed();

        resizePresentation();

        if (isResizable()) {
            presentation.resizeContainer();
        }
    }

    /**
     * Hook that receives the label presentation given through setLabelPresentation; it does
     * nothing by default.
     */
    protected void applyLabel(ILabelPresentation presentation) {
    }

    protected boolean isResizable() {
        return true;
    }

    /**
     * A fixed label size is applied as an explicit width and height. Otherwise auto-resize is
     * switched on just long enough for resize to size the shape, so it ends off in both branches.
     */
    protected void resizePresentation() {
        LabelSizeSetting r = new LabelSizeSetting(presentation);

        if (r.isFixedSize()) {
            presentation.setAutoResize(false);
            presentation.setWidth(r.getWidth());
            presentation.setHeight(r.getHeight());
        } else {
            presentation.setAutoResize(true);
            presentation.resize();
            presentation.setAutoResize(false);
        }
    }

    protected abstract UPseudostate createPseudostate(EntityStore store);

    public void setLabelPresentation(ILabelPresentation presentation) {
        this.labelPresentation = presentation;
    }
}
