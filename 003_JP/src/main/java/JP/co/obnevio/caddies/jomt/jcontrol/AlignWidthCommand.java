/*
 * Gives every label presentation in a collection the same width, the maximum returned by
 * getMaxWidth. Objects that are not labels are skipped. Outside activity diagrams the width is set
 * directly, and elements with a fixed-size stereotype also get a height equal to that width. In
 * activity diagrams, state vertices are resized through resizeVertex once per partition found on
 * each side, with a position adjustment when the new right or bottom edge would pass that
 * partition's bounds. After each element is sized, it is re-centred on its original bounds, its
 * attached clients are adjusted, and resize is called.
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Collection;
import java.util.Iterator;

/**
 * 横幅揃え。
 * 
 */
public class AlignWidthCommand extends AlignSizeCommand {

    /**
     * サイズを統一します。
     */
    @Override
    protected void applySize(Collection pss) {
        // The width is computed once, before any element changes, so resizing one element cannot
        // alter the target for the rest.
        double width = getMaxWidth(pss);
        for (Iterator it = pss.iterator(); it.hasNext();) {
            Object o = it.next();
            if (!(o instanceof ILabelPresentation)) {
                continue;
            }
            ILabelPresentation ps = (ILabelPresentation) o;

            // The bounds are captured before any change because keepCenter and
            // adjustAttachedClients need them after resizing.
            Rectangle2d originalRect = ps.getRect();
            ps.setAutoResize(false);

            UDiagram diagram = ps.getDiagram();
            if (!(diagram instanceof UActivityDiagram)) {
                // 条件を満たす場合は、高さも同じ値にします。
                if (isFixedSizeStereotype(ps)) {
                    // Fixed-size stereotypes stay square: a maximum width of 80 gives 80 by 80.
                    ps.setHeight(width);
                }
                ps.setWidth(width);
            } else {
                // In an activity diagram, an element that is not a vertex gets only the width; its
                // height is set back to its own current value.
                if (!(ps instanceof IStateVertexPresentation)) {
                    ps.setWidth(width);
                    ps.setHeight(ps.getHeight());
                } else {
                    IStateVertexPresentation pssv = (IStateVertexPresentation) ps;
                    // Partitions are looked up with the false and then the true flag; each one
                    // found gets its own bounds check and resize, so a vertex with both calls
                    // resizeVertex twice.
                    UActivityDiagram adm = (UActivityDiagram) ps.getDiagram();
                    // IStatePsのリサイズ処理
                    UPartition leftSwimlane = PartitionUtil.getMyPartition(adm,
                            ps.getModel(), false);
                    UPartition rightSwimlane = PartitionUtil.getMyPartition(
                            adm, ps.getModel(), true);
                    if (leftSwimlane != null) {
                        ISwimlanePresentation swimlanePs = (ISwimlanePresentation) leftSwimlane
                                .getPresentations().get(0);
                        double slMaxX = swimlanePs.getMaxX();
                        // The projected right edge uses the new width from the current x, and the
                        // bottom uses the current height. Example: x 100 and width 80 give 180; if
                        // the swimlane's maxX is 170, the vertex is resized with isMove true.
                        double psMaxX = ps.getLocation().x + width;
                        double slMaxY = swimlanePs.getMaxY();
                        double psMaxY = ps.getLocation().y + ps.getHeight();
                        // A PseudoStateOwner marked as swimlane-independent is never resized with
                        // a move, even when it would overflow.
                        if ((psMaxX > slMaxX || psMaxY > slMaxY)
                                && !(ps instanceof PseudoStateOwner && ((PseudoStateOwner) ps)
                                        .isSwimlaneIndependent())) {
                            // The vertex is given a copy of its current location just before the
                            // moving resize.
                            pssv.setLocation((Pnt2d) ps.getLocation().clone());
                            resizeVertex(pssv, width, true);
                        } else {
                            resizeVertex(pssv, width, false);
                        }
                    }
                    if (rightSwimlane != null) {
                        ISwimlanePresentation swimlanePs = (ISwimlanePresentation) rightSwimlane
                                .getPresentations().get(0);
                        double slMaxX = swimlanePs.getMaxX();
                        double psMaxX = ps.getLocation().x + width;
                        double slMaxY = swimlanePs.getMaxY();
                        double psMaxY = ps.getLocation().y + ps.getHeight();
                        if ((psMaxX > slMaxX || psMaxY > slMaxY)
                                && !(ps instanceof PseudoStateOwner && ((PseudoStateOwner) ps)
                                        .isSwimlaneIndependent())) {
                            pssv.setLocation((Pnt2d) ps.getLocation().clone());
                            resizeVertex(pssv, width, true);
                        } else {
                            resizeVertex(pssv, width, false);
                        }
                    }
                    // A vertex with no partition on either side is resized in place, without a
                    // position adjustment, in every branch below.
                    if (leftSwimlane == null && rightSwimlane == null) {
                        if (pssv instanceof IObjectFlowStatePresentation
                                && DataFlowUtil.isDataFlowDiagram(pssv
                                        .getDiagram())) {
                            IObjectFlowStatePresentation ofssv = (IObjectFlowStatePresentation) pssv;
                            if (ofssv.getIDTaggedValueForDataStore() != null) {
                                resizeVertex(pssv, width, false);
                            } else {
                                resizeVertex(pssv, width, false);
                            }
                        } else {
                            resizeVertex(pssv, width, false);
                        }
                    }
                }
            }
            // Order matters: the element is re-centred first, then attached clients are adjusted
            // from the original bounds to the final ones, and only then is resize called.
            ps.keepCenter(originalRect);
            ps.adjustAttachedClients(originalRect, ps.getRect());
            ps.resize();
        }
    }

    /**
     * 状態頂点をリサイズします。
     * 
     * @param pssv
     *            サイズ変更対象となる状態頂点プレゼンテーション
     * @param width
     *            幅
     * @param isMove
     *            位置調整するか？
     */
    private void resizeVertex(IStateVertexPresentation pssv, double width,
            boolean isMove) {
        // The height stays as it is unless the stereotype is fixed-size, in which case it scales
        // by the same ratio as the width: 40 by 20 resized to width 80 becomes 80 by 40.
        double height = pssv.getHeight();

        if (isFixedSizeStereotype(pssv)) {
            height *= width / pssv.getWidth();
        }
        pssv.setSize(width, height, isMove);
    }

}
