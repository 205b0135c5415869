/*
 * Resizes composite-state containers on the current state chart diagram. It starts at the model of
 * vertexPresentation and walks outward through the enclosing containers until it reaches none or
 * the top state. Each container's first presentation takes its resize width and height, is put
 * back at its default location, and has auto-resize switched off. execute stops early when no
 * target is set, the target is the top state, or no state vertex is selected. The resizing runs in
 * a single transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ResizeContainerCommand extends BaseCommand {

    // 配置対象
    protected IStateVertexPresentation vertexPresentation = null;
    // サイズ
    protected double width = 0.0;
    protected double height = 0.0;
    // 配置
    protected Pnt2d location = null;

    /**
     * Filled in execute from the diagram's selection; getUnionRect reads it, so it must be set
     * first.
     */
    private List selectedObjects = null;

    /** constructor */
    public ResizeContainerCommand() {
        super();
    }

    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        // The target must be set on this command beforehand; without it nothing happens.
        if (vertexPresentation == null) {
            return;
        }

        UStateChartDiagram diagram =
            (UStateChartDiagram) AppContext.applicationContext.getCurrentDiagramView().getDiagram();
        // The top state is never resized, here or in resizeContainers.
        UCompositeState topState =
            diagram.getStateMachine().getTop(); // Top
        // The target's model must be a composite state for this cast to succeed.
        UCompositeState container =
            (UCompositeState) vertexPresentation.getModel();

        if (container == null || container == topState) {
            return;
        }

        selectedObjects = Arrays.asList(
            AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations());
        // null when the selection contains no state vertex, which stops the command before any
        // transaction is opened.
        Rectangle2d rect = getUnionRect();
        if (rect == null) {
            return;
        }

        // サイズ変更
        try {
            store.beginTransaction();

            this.resizeContainers(rect, container);

            store.commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            store.abortTransaction();
        } catch (Exception ex) {
            store.abortTransaction();
            ErrorReporter.showException(ex);
        } finally {}
    }

    private Rectangle2d getUnionRect() {
        Iterator itr = selectedObjects.iterator();
        Rectangle2d rect = null;
        while (itr.hasNext()) {
            Object obj = itr.next();
            if (!(obj instanceof IStateVertexPresentation)) {
                continue;
            }
            Rectangle2d rect2 =
                ((IStateVertexPresentation) obj).getRect();
            // The first vertex rectangle is taken as the start, and each later one is merged into
            // it with setRect. For example, (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
            if (rect == null) {
                rect = rect2;
            } else {
                rect.setRect(rect2.createUnion(rect));
            }
        }

        return rect;
    }

    protected void resizeContainers(Rectangle2d rect, UCompositeState newState) {
        UCompositeState topState =
            ((UStateChartDiagram) AppContext.applicationContext.getCurrentDiagramView().getDiagram()).getStateMachine().getTop(); // Top
        UCompositeState container = newState;

        if (container == null || container == topState) {
            return;
        }

        // Each pass resizes one container and then moves to its enclosing one. For a state A
        // inside B inside the top state, A and then B are resized.
        while (true) {
            ICompositeStatePresentation cspresentation =
                (ICompositeStatePresentation) container.getPresentations().get(
                    0);
            // The default location is read before setSize and applied again afterwards, so the
            // container ends at that location after its size changes.
            Pnt2d beforeLocation = cspresentation.getDefaultLocation();

            cspresentation.setSize(
                cspresentation.getResizeWidth(),
                cspresentation.getResizeHeight());
            cspresentation.setLocation(beforeLocation);
            // Auto-resize is turned off so the size just set is kept.
            cspresentation.setAutoResize(false);

            container = container.getContainer();
            if (container == null || container == topState) {
                break;
            }
        }
    }
}
