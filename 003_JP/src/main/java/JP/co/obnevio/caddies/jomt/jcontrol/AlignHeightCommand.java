/*
 * Gives every selected label-shaped element the height of the tallest one.
 * AlignSizeCommand.execute calls applySize inside a transaction. applySize takes the target from
 * getMaxHeight and then resizes each ILabelPresentation by diagram kind: through setBodySize
 * outside activity diagrams, through setSize with swimlane bounds checked for activity state
 * vertices, and with setHeight for the rest. The old rectangle is captured first so centering and
 * attached clients can be adjusted from the old bounds to the new.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PseudoStateOwner;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;

import java.util.Collection;
import java.util.Iterator;

public class AlignHeightCommand extends AlignSizeCommand {


    @Override
    protected void applySize(Collection collection) {
        // The maximum is computed once before any element changes, so resizing an early element
        // cannot change the target for later ones.
        final double height = getMaxHeight(collection);
        
        for (Iterator it = collection.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof ILabelPresentation) {
                ILabelPresentation lp = (ILabelPresentation) obj;
                final Rectangle2d rect = lp.getRect();
                // Auto-resize is turned off first, so the element keeps the explicit size assigned
                // below.
                lp.setAutoResize(false);
                
                if (lp.getDiagram() instanceof UActivityDiagram == false) {
                    // Action states with a fixed-size stereotype become square: their width is set
                    // to the target height before the body is resized.
                    if (isFixedSizeStereotype(lp)) {
                        lp.setWidth(height);
                    }
                    lp.setBodySize(lp.getWidth(), height);
                    
                } else if (lp instanceof IStateVertexPresentation) {
                    IStateVertexPresentation p = (IStateVertexPresentation) lp;
                    final UActivityDiagram diagram =
                        (UActivityDiagram) lp.getDiagram();
                    
                    // There are two partition lookups, one per boolean flag; an element may lie in
                    // one, both or neither, and each partition found is handled in turn.
                    final UPartition partition1 = PartitionUtil.getMyPartition(diagram, lp.getModel(), false);
                    final UPartition partition2 = PartitionUtil.getMyPartition(diagram, lp.getModel(), true);
                    if (partition1 != null) {
                        final ISwimlanePresentation partitionPres = 
                            (ISwimlanePresentation) partition1.getPresentations().get(0);
                        final double x = partitionPres.getMaxX();
                        final double y = partitionPres.getMaxY();
                        final double pX = lp.getLocation().x + lp.getWidth();
                        final double pY = lp.getLocation().y + height;
                        // The drag path (fromDrug true) is taken only when the new right or bottom
                        // edge would pass the swimlane's max X or max Y and the element is not a
                        // swimlane-independent pseudo state. For example, location y 80 with
                        // target height 50 and lane max Y 120 gives 130 > 120, so the drag path is
                        // taken.
                        if ((pX > x || pY > y) &&
                            !(lp instanceof PseudoStateOwner &&
                                    ((PseudoStateOwner) lp).isSwimlaneIndependent()))
                        {
                            // The location is set to a clone of itself, so the point handed to
                            // setLocation is a separate object from the element's own.
                            p.setLocation((Pnt2d) lp.getLocation().clone());
                            resizeVertex(p, height, true);
                        }
                        else {
                            resizeVertex(p, height, false);
                        }
                    }
                    if (partition2 != null) {
                        final ISwimlanePresentation partitionPres = 
                            (ISwimlanePresentation) partition2.getPresentations().get(0);
                        final double x = partitionPres.getMaxX();
                        final double y = partitionPres.getMaxY();
                        final double pX = lp.getLocation().x + lp.getWidth();
                        final double pY = lp.getLocation().y + height;
                        if ((pX > x || pY > y) &&
                            !(lp instanceof PseudoStateOwner &&
                                    ((PseudoStateOwner) lp).isSwimlaneIndependent()))
                        {
                            p.setLocation((Pnt2d) lp.getLocation().clone());
                            resizeVertex(p, height, true);
                        }
                        else {
                            resizeVertex(p, height, false);
                        }
                    }
                    // For elements in no partition, a data-flow object flow state with a
                    // data-store ID tagged value keeps at least its minimum width; every other
                    // vertex goes through resizeVertex.
                    if (partition1 == null && partition2 == null) {
                        if (p instanceof IObjectFlowStatePresentation &&
                            DataFlowUtil.isDataFlowDiagram(p.getDiagram())) {
                            if (((IObjectFlowStatePresentation) p).getIDTaggedValueForDataStore() != null) {
                                p.setSize(Math.max(lp.getWidth(), p.getMinWidth()), height, false);
                            }
                            else {
                               resizeVertex(p, height, false);
                            }
                        }
                        else {
                            resizeVertex(p, height, false);
                        }
                    }
                }
                else {
                    // Other labels on activity diagrams keep their width and take only the new
                    // height.
                    lp.setWidth(lp.getWidth());
                    lp.setHeight(height);
                }
                
                // rect was captured before any change, so these calls receive the old bounds while
                // lp.getRect() already returns the new ones.
                lp.keepCenter(rect);
                lp.adjustAttachedClients(rect, lp.getRect());
                lp.resize();
            }
        }
    }

    /**
     * Keeps the aspect ratio of fixed-size stereotypes: width 40 and height 20 with target 30
     * gives width 40 * 30 / 20 = 60. Other vertices keep their width, and fromDrug is passed
     * straight to setSize.
     */
    private void resizeVertex(IStateVertexPresentation p, double h, boolean fromDrug) {
        double w = p.getWidth();
        if (isFixedSizeStereotype(p)) {
            w = w * (h / p.getHeight());
        }
        p.setSize(w, h, fromDrug);
    }

}
