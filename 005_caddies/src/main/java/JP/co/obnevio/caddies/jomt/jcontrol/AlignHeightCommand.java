/*
 * Resizes each selected label presentation to the height of the tallest one, inside the
 * transaction that AlignSizeCommand.execute opens over its already filtered collection. Outside
 * activity diagrams the new height is set on the body directly. Inside them, state vertices go
 * through resizeStateVertex once per partition found, with a flag saying whether the new bounds
 * pass the swimlane's maxX or maxY. Other presentations keep their width and take the new height.
 * Every label then gets keepCenter, adjustAttachedClients and resize, all given the rectangle
 * captured before any change.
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
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;

import java.util.Collection;
import java.util.Iterator;

/**
 * <P>
 * 高さ合わせコマンドクラス。
 * </P>
 * 
 */
public class AlignHeightCommand extends AlignSizeCommand {

    /**
     * 対象の高さを一番高い高さに合わせる。<P>
     *
     */
    @Override
    protected void alignPresentations(Collection ptns) {
        // maxHeight counts only IRectPresentation items and returns 0 when the collection holds
        // none.
        double height = maxHeight(ptns);
        for (Iterator itr = ptns.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            // Items that are not ILabelPresentation are skipped entirely, including the three
            // calls at the end of the loop.
            if (!(obj instanceof ILabelPresentation)) {
                continue;
            }
            ILabelPresentation ptn = (ILabelPresentation) obj;
            // The rectangle is captured before any setter runs, so keepCenter and
            // adjustAttachedClients below receive the bounds from before the change.
            Rectangle2d oldRect = ptn.getRect();
            // Auto-resize is switched off before any size is assigned, and this command never
            // switches it back on.
            ptn.setAutoResize(false);
            if (!(ptn.getDiagram() instanceof UActivityDiagram)) {
                // A fixed-size action state gets a width equal to the new height, so a 40x40 shape
                // aligned to 60 becomes 60x60; other presentations keep their width.
                if (hasFixedSize(ptn)) {
                    ptn.setWidth(height);
                }
                ptn.setBodySize(ptn.getWidth(), height);
            } else {
                if (ptn instanceof IStateVertexPresentation) {
                    IStateVertexPresentation vertex =
                            (IStateVertexPresentation) ptn;
                    UActivityDiagram diagram =
                            (UActivityDiagram) ptn.getDiagram();
                    // The partition is looked up once with the flag false and once with it true.
                    // When both are found, the vertex is resized in each block below, and the
                    // second pass sees the first pass's result.
                    UPartition dependedPartition =
                            PartitionUtil.getMyPartition(diagram, ptn.getModel(), false);
                    UPartition independentPartition =
                            PartitionUtil.getMyPartition(diagram, ptn.getModel(), true);
                    if (dependedPartition != null) {
                        // The partition's first presentation is taken as its swimlane, and its
                        // maxX and maxY are the bounds the vertex is tested against.
                        ISwimlanePresentation swimlanePtn =
                                (ISwimlanePresentation) dependedPartition.getPresentations().get(0);
                        double endWidth = swimlanePtn.getMaxX();
                        double currentWidth = ptn.getLocation().x + ptn.getWidth();
                        double endHeight = swimlanePtn.getMaxY();
                        // The bottom uses the new height but the right edge uses the current
                        // width. For example, y 100 plus height 80 gives 180, which passes a
                        // swimlane maxY of 150, so the border flag is set unless the vertex is a
                        // SwimlaneIndependentPresentation marked independent.
                        double currentHeight = ptn.getLocation().y + height;
                        if ((currentWidth > endWidth || currentHeight > endHeight)
                                && !(ptn instanceof SwimlaneIndependentPresentation
                                && ((SwimlaneIndependentPresentation) ptn).isSwimlaneIndependent())) {
                            // Before a resize that crosses the border, the location is set again
                            // from a clone of the current point, so the setter receives a copy
                            // rather than the object getLocation returned.
                            vertex.setLocation((Pnt2d) ptn.getLocation().clone());
                            resizeStateVertex(vertex, height, true);
                        } else {
                            resizeStateVertex(vertex, height, false);
                        }
                    }
                    if (independentPartition != null) {
                        ISwimlanePresentation swimlanePtn =
                                (ISwimlanePresentation) independentPartition.getPresentations().get(0);
                        double endWidth = swimlanePtn.getMaxX();
                        double currentWidth = ptn.getLocation().x + ptn.getWidth();
                        double endHeight = swimlanePtn.getMaxY();
                        double currentHeight = ptn.getLocation().y + height;
                        if ((currentWidth > endWidth || currentHeight > endHeight)
                                && !(ptn instanceof SwimlaneIndependentPresentation
                                && ((SwimlaneIndependentPresentation) ptn).isSwimlaneIndependent())) {
                            vertex.setLocation((Pnt2d) ptn.getLocation().clone());
                            resizeStateVertex(vertex, height, true);
                        } else {
                            resizeStateVertex(vertex, height, false);
                        }
                    }
                    // With no partition, a data-flow object-flow state that carries a data-store
                    // tag value has its size set directly, with width raised to at least
                    // getMinWidth (width 30 with minimum 50 becomes 50). Every other vertex goes
                    // through resizeStateVertex without the border flag.
                    if (dependedPartition == null
                        && independentPartition == null) {
                        if ((vertex instanceof IObjectFlowStatePresentation)
                            && (DataFlowUtil.isDataFlowDiagram(vertex.getDiagram()))) {
                            Object dataStoreName = ((IObjectFlowStatePresentation) vertex).getIDTaggedValueForDataStore();
                            if(dataStoreName != null) {
                                vertex.setSize(Math.max(ptn.getWidth(), vertex.getMinWidth()), height, false);
                            } else {
                                resizeStateVertex(vertex, height, false);
                            }
                        } else {
                            resizeStateVertex(vertex, height, false);
                        }
                    }
                } else {
                    // Non-vertex presentations in an activity diagram get their current width
                    // passed back and take only the new height.
                    ptn.setWidth(ptn.getWidth());
                    ptn.setHeight(height);
                }
            }
            // These three calls run for every label, in this order, after whichever sizing branch
            // was taken.
            ptn.keepCenter(oldRect);
            ptn.adjustAttachedClients(oldRect, ptn.getRect());
            ptn.resize();
        }
    }

    /**
     * 高さを合わせる。<P>
     *
     */
    private void resizeStateVertex(IStateVertexPresentation ptn,
                                   double height,
                                   boolean onSwimlaneBorder) {
        // Width stays as it is unless the vertex is fixed size, in which case it scales by the
        // same ratio as the height: 30 wide and 20 high, aligned to 40, becomes 60 wide.
        double newWidth = ptn.getWidth();
        if (hasFixedSize(ptn)) {
            newWidth *= height / ptn.getHeight();
        }
        ptn.setSize(newWidth, height, onSwimlaneBorder);
    }

}
