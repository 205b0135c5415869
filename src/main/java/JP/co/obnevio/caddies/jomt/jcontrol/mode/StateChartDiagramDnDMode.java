/*
 * Handles drag-and-drop onto a state chart diagram. Only state chart diagrams that are not
 * activity diagrams are accepted. Dropping them fires a command that creates submachine states
 * inside the composite state found under the drop point. While hovering, that composite state's
 * region is highlighted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSubmachineStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.RegionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.dnd.DropTargetDropEvent;
import java.util.List;
import java.util.Set;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;

/**
 * ステートチャート図のDnDモード
 * 
 * 
 */
public class StateChartDiagramDnDMode extends DiagramDnDMode {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean accepts(final Object obj) {
        // Acceptance depends only on the diagram type test below.
        if (isStateChartDiagram(obj)) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Activity diagrams are excluded explicitly, even when they are also UStateChartDiagram
     * instances.
     */
    private boolean isStateChartDiagram(final Object obj) {
        if ((obj instanceof UStateChartDiagram)
                && !(obj instanceof UActivityDiagram)) {
            return true;
        }
        return false;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dropItems(final DropTargetDropEvent event,
            final Set items) {
        // An empty drop still finishes the drop, but fires no command.
        if (items.isEmpty()) {
            finishDrop(null, true);
            return;
        }

        CreateSubmachineStateCommand command
            = new CreateSubmachineStateCommand();
        command.setModels(items);
        UDiagram parent = editor.getDiagram();
        command.setDiagram(parent);
        // The editor's diagram is assumed to be a state chart; the composite state under the drop
        // point becomes the parent of the new submachine states.
        command.setParentState(CompositeStateLocator.findCompositeState((UStateChartDiagram) parent,
                null, getDropPoint(event)));
        command.setLocation(getDropPoint(event));

        fireCommand(new CommandEvent(this, 0, "CreateSubmachineState",
                command, 0));

        // Finishes the drop after the command has been fired.
        finishDrop(null, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean acceptsList(final List list) {
        // Returns true as soon as any element is a UStateChartDiagram, without the
        // activity-diagram exclusion that accepts applies; otherwise the list goes to the base
        // check.
        for (Object model : list) {
            if (model instanceof UStateChartDiagram) {
                return true;
            }
        }
        return super.acceptsList(list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateHover(final List list, final Pnt2d p) {
        UCompositeState region
        = CompositeStateLocator.findCompositeState((UStateChartDiagram) editor.getDiagram(),
                        null, p);
        // Only a composite state that has a container is highlighted; anything else collapses the
        // hover rectangle to zero size, which clears the highlight.
        if ((region != null) && (region.getContainer() != null)) {
            Rectangle2d rect = RegionUtil.getRect(region);
            hoverRect.setRect(rect);
        } else {
            hoverRect.setBounds(0, 0, 0, 0);
        }
    }
}
