/*
 * Sets each selected label presentation to the width of the widest one, inside the transaction
 * that AlignSizeCommand.execute opens. Outside activity diagrams the width is set directly. Inside
 * them, state vertices go through resizeStateVertex once per partition found, flagged when the new
 * right edge or the current bottom passes the swimlane's maxX or maxY. Other presentations keep
 * their height. Every label then gets keepCenter, adjustAttachedClients and resize, all given the
 * rectangle taken before the change.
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
 * 幅合わせコマンドクラス。
 * </P>
 * 
 */
public class AlignWidthCommand extends AlignSizeCommand {

    /**
     * 対象の幅を一番大きい幅に合わせる。
     * 
     * @see AlignSizeCommand
     */
    @Override
    protected void alignPresentations(Collection ptns) {
        // maxWidth counts only IRectPresentation items and returns 0 when there are none.
        double width = maxWidth(ptns);
        for (Iterator itr = ptns.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            // Non-label items are skipped, including the three calls at the end of the loop.
            if (!(obj instanceof ILabelPresentation)) {
                continue;
            }
            ILabelPresentation ptn = (ILabelPresentation) obj;
            // Captured before any setter runs, so the final calls receive the bounds from before
            // the change.
            Rectangle2d oldRect = ptn.getRect();
            // Auto-resize is turned off before sizes are set and stays off after the command.
            ptn.setAutoResize(false);
            if (!(ptn.getDiagram() instanceof UActivityDiagram)) {
                // A fixed-size action state gets a height equal to the new width, so 40x40 aligned
                // to 70 becomes 70x70.
                if (hasFixedSize(ptn)) {
                    ptn.setHeight(width);
                }
                ptn.setWidth(width);
            } else {
                if (ptn instanceof IStateVertexPresentation) {
                    IStateVertexPresentation vertex =
                            (IStateVertexPresentation) ptn;
                    UActivityDiagram diagram =
                            (UActivityDiagram) ptn.getDiagram();
                    // The partition is looked up with the flag false and with it true. When both
                    // are found, the vertex is resized in each block, and the second pass sees the
                    // first pass's result.
                    UPartition dependedPartition =
                            PartitionUtil.getMyPartition(diagram, ptn.getModel(), false);
                    UPartition independentPartition =
                            PartitionUtil.getMyPartition(diagram, ptn.getModel(), true);
                    // スイムレーン依存
                    if (dependedPartition != null) {
                        // The partition's first presentation is taken as its swimlane.
                        ISwimlanePresentation swimlanePtn =
                                (ISwimlanePresentation) dependedPartition.getPresentations().get(0);
                        double endWidth = swimlanePtn.getMaxX();
                        // Here the new width sets the right edge and the current height sets the
                        // bottom. For example, x 200 plus width 120 gives 320, which passes a maxX
                        // of 300, so the border flag is set unless the vertex is marked swimlane
                        // independent.
                        double currentWidth = ptn.getLocation().x + width;
                        double endHeight = swimlanePtn.getMaxY();
                        double currentHeight = ptn.getLocation().y + ptn.getHeight();
                        if ((currentWidth > endWidth || currentHeight > endHeight)
                                && !(ptn instanceof SwimlaneIndependentPresentation
                                && ((SwimlaneIndependentPresentation) ptn).isSwimlaneIndependent())) {
                            // Before a resize that crosses the border, the location is set again
                            // from a copy of the current point.
                            vertex.setLocation((Pnt2d) ptn.getLocation().clone());
                            resizeStateVertex(vertex, width, true);
                        } else {
                            resizeStateVertex(vertex, width, false);
                        }
                    }
                    if (independentPartition != null) {
                        ISwimlanePresentation swimlanePtn =
                                (ISwimlanePresentation) independentPartition.getPresentations().get(0);
                        double endWidth = swimlanePtn.getMaxX();
                        double currentWidth = ptn.getLocation().x + width;
                        double endHeight = swimlanePtn.getMaxY();
                        double currentHeight = ptn.getLocation().y + ptn.getHeight();
                        if ((currentWidth > endWidth || currentHeight > endHeight)
                                && !(ptn instanceof SwimlaneIndependentPresentation
                                && ((SwimlaneIndependentPresentation) ptn).isSwimlaneIndependent())) {
                            vertex.setLocation((Pnt2d) ptn.getLocation().clone());
                            resizeStateVertex(vertex, width, true);
                        } else {
                            resizeStateVertex(vertex, width, false);
                        }
                    }
                    if (dependedPartition == null
                        && independentPartition == null) {
                        // With no partition, every vertex, data-flow object-flow states included,
                        // goes through resizeStateVertex without the border flag.
                        if ((vertex instanceof IObjectFlowStatePresentation)
                            && (DataFlowUtil.isDataFlowDiagram(vertex.getDiagram()))) {
                            Object dataStoreName = ((IObjectFlowStatePresentation) vertex).getIDTaggedValueForDataStore();
                            if(dataStoreName != null) {
                                resizeStateVertex(vertex, width, false);
                            } else {
                                resizeStateVertex(vertex, width, false);
                            }
                        } else {
                            resizeStateVertex(vertex, width, false);
                        }
                    }
                } else {
                    // Non-vertex items in an activity diagram take the new width and get their
                    // current height passed back.
                    ptn.setWidth(width);
                    ptn.setHeight(ptn.getHeight());
                }
            }
            ptn.keepCenter(oldRect);
            ptn.adjustAttachedClients(oldRect, ptn.getRect());
            ptn.resize();
        }
    }

    /**
     * 幅を合わせる。<p>
     *
     */
    private void resizeStateVertex(IStateVertexPresentation ptn,
                                   double width,
                                   boolean onSwimlaneBorder) {
        // Height stays as it is unless the vertex is fixed size, in which case it scales with the
        // width: 30 wide and 20 high, aligned to 60, becomes 40 high.
        double newheight = ptn.getHeight();
        if (hasFixedSize(ptn)) {
            newheight *= width / ptn.getWidth();
        }
        ptn.setSize(width, newheight, onSwimlaneBorder);
    }

}
