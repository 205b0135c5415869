/*
 * Lets the user pick one width and height in a dialog and applies it to every selected label
 * presentation, while keeping each element within its minimum size and resize limits.
 * alignElements shows AlignSizeDialog over the main frame and reads the chosen size. For each
 * label it computes a target size from the minimum-width and minimum-height helpers. It may shift
 * the element so its right or bottom part keeps its room, then sets the size by one of several
 * paths chosen by diagram type, swimlane membership and fixed-size stereotype. After sizing, each
 * element is laid out again and its attached clients are adjusted from the old bounds to the new
 * ones.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.jomt.jview.AlignSizeDialog;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;

import unnamed.SwingFrameFacade;

public class AlignBothCommand extends AlignSizeCommand {

    @Override
    protected void alignElements(Collection elements) {
        SwingFrameFacade ac
                =
                (SwingFrameFacade) AppContext.applicationContext
                        .getMainFrame().getComponent();
        AlignSizeDialog dialog =
                new AlignSizeDialog(
                        elements,
                        (JFrame) ac.getFrame());
        dialog.setVisible(true);
        // The chosen size is read right after the dialog is shown; x is the width and y the height
        // applied to every element.
        Pnt2d size = dialog.getSelectedSize();

        // A null size means no size was chosen, and then no element is touched.
        if (size == null) {
            return;
        }
        for (Iterator ite = elements.iterator(); ite.hasNext();) {
            Object item = ite.next();
            // Only label presentations are resized; any other selected item is passed over.
            if (item instanceof ILabelPresentation) {
                final ILabelPresentation pr = (ILabelPresentation) item;
                // An element already exactly at the chosen size is left as is, so its position,
                // auto-resize flag and attached clients stay untouched.
                if (pr.getWidth() == size.x && pr.getHeight() == size.y) {
                    continue;
                }

                double w = size.x;
                double h = size.y;

                // The bounds before any change are kept so that attached clients can be moved from
                // the old rectangle to the new one at the end.
                Rectangle2d rect = pr.getBoundsRect();
                // Auto-resize is switched off before the explicit size is applied.
                pr.setAutoResize(false);

                // The chosen size is raised to the element's minimum width and height, never
                // lowered.
                if (w < pr.getMinWidth()) {
                    w = pr.getMinWidth();
                }
                if (h < pr.getMinHeight()) {
                    h = pr.getMinHeight();
                }

                double leftw = getLeftMinWidth(pr);
                double rightw = getRightMinWidth(pr);
                // realw is the smallest width the resize limits allow, where the left and right
                // minimum widths overlap by the current width. Example: width 100, left minimum 60
                // and right minimum 70 give 60 + 70 - 100 = 30. realh is found the same way from
                // the up and down minimums.
                double realw = leftw + rightw - pr.getWidth();
                double uph = getUpMinHeight(pr);
                double downh = getDownMinHeight(pr);
                double realh = uph + downh - pr.getHeight();

                // The final width and height are the larger of the clamped chosen size and the
                // limit-derived size; with a chosen width of 80 and the 30 above, realw becomes
                // 80.
                if (w > realw) {
                    realw = w;
                }
                if (h > realh) {
                    realh = h;
                }

                // When the element shrinks and its right minimum width exceeds the new width, x
                // moves right by the difference so the right part keeps its minimum. Example:
                // rightw 70 and realw 50 move x by 20. The bottom side below works the same way
                // along y.
                if (realw < pr.getWidth()) {
                    if (rightw > realw) {
                        double nx =
                                pr.getLocation().x + rightw - realw;
                        pr.getLocation()
                                .set(nx, pr.getLocation().y);
                    }
                }
                if (realh < pr.getHeight()) {
                    if (downh > realh) {
                        double ny =
                                pr.getLocation().y + downh - realh;
                        pr.getLocation()
                                .set(
                                        pr.getLocation().x,
                                        ny);
                    }
                }
               
                // Elements without the fixed-size stereotype get realw and realh directly; those
                // with it are scaled proportionally in the else branch.
                if (!hasFixedSizeStereotype(pr)) {

                    if (pr.getDiagram() instanceof UActivityDiagram) {

                        // State vertices on an activity diagram are sized through setSize with
                        // swimlanes taken into account; getMyPartition is called once with false
                        // and once with true to find each of the two partitions.
                        if (pr instanceof IStateVertexPresentation) {
                            IStateVertexPresentation svp =
                                    (IStateVertexPresentation) pr;
                            UActivityDiagram diagram =
                                    (UActivityDiagram) pr.getDiagram();
                            UPartition ha =
                                    PartitionUtil.getMyPartition(
                                            diagram,
                                            pr.getModel(),
                                            false);
                            UPartition vs =
                                    PartitionUtil.getMyPartition(
                                            diagram,
                                            pr.getModel(),
                                            true);

                            // The swimlane presentation is the partition's first presentation. If
                            // the new right or bottom edge would pass the lane's maximum x or y,
                            // and the element is not marked swimlane-independent, the location is
                            // reset to a copy of itself and setSize gets true; otherwise it gets
                            // false.
                            if (ha != null) {
                                ISwimlanePresentation swimlane =
                                        (ISwimlanePresentation) ha
                                                .getPresentations()
                                                .get(
                                                        0);
                                double maxX = swimlane.getMaxX();
                                double nx = pr.getLocation().x + realw;
                                double maxY = swimlane.getMaxY();
                                double ny = pr.getLocation().y + realh;

                                if ((nx > maxX || ny > maxY)
                                        && !(pr instanceof SwimlaneIndependentPresentation
                                                && ((SwimlaneIndependentPresentation) pr)
                                                        .isSwimlaneIndependent()
                                               )) {
                                    svp.setLocation(
                                            (Pnt2d) pr
                                                    .getLocation().clone());
                                    svp.setSize(
                                            realw,
                                            realh,
                                            true);

                                } else {
                                    svp.setSize(
                                            realw,
                                            realh,
                                            false);
                                }
                            }
                            // The same check is made against the second partition; an element in
                            // both partitions has setSize called twice, the second call working on
                            // the result of the first.
                            if (vs != null) {
                                ISwimlanePresentation swimlane =
                                        (ISwimlanePresentation) vs
                                                .getPresentations()
                                                .get(
                                                        0);
                                double maxX = swimlane.getMaxX();
                                double nx = pr.getLocation().x + realw;
                                double maxY = swimlane.getMaxY();
                                double ny = pr.getLocation().y + realh;

                                if ((nx > maxX || ny > maxY)
                                        && !(pr instanceof SwimlaneIndependentPresentation
                                                && ((SwimlaneIndependentPresentation) pr)
                                                        .isSwimlaneIndependent()
                                               ) ) {
                                    svp.setLocation(
                                            (Pnt2d) pr
                                                    .getLocation().clone());
                                    svp.setSize(
                                            realw,
                                            realh,
                                            true);

                                } else {
                                    svp.setSize(
                                            realw,
                                            realh,
                                            false);
                                }
                            }
                            // Outside any partition, an object flow state on a data flow diagram
                            // that carries a data store ID tagged value takes its width as at
                            // least its minimum width; every other case uses realw and realh.
                            if (ha == null && vs == null) {
                                if (svp instanceof IObjectFlowStatePresentation) {
                                    IObjectFlowStatePresentation objectFlowState =
                                            (IObjectFlowStatePresentation) svp;
                                    
                                    if (DataFlowUtil.isDataFlowDiagram(svp
                                            .getDiagram())) {
                                        if ( objectFlowState.getIDTaggedValueForDataStore() != null) {
                                            double actualWidth = Math.max(
                                                    realw,
                                                    svp.getMinWidth());
                                            double actualHeight = realh;
                                           
                                            svp.setSize(
                                                    actualWidth,
                                                    actualHeight,
                                                    false);
                                        }else {
                                            svp.setSize(
                                                    realw,
                                                    realh,
                                                    false);
                                        }
                                    } else {
                                        svp.setSize(realw, realh, false);
                                    }
                                }else {
                                    svp.setSize(realw, realh, false);
                                }
                            }
                        } else {
                            // Elements that are not state vertices, and elements on other diagram
                            // types, get width and height set one after the other.
                            pr.setWidth(realw);
                            pr.setHeight(realh);
                        }
                    } else {
                        pr.setWidth(realw);
                        pr.setHeight(realh);
                    }
                } else {
                    // Fixed-size elements keep their aspect ratio. Both sides are scaled by the
                    // larger of the two ratios, so the result covers the chosen size on both axes.
                    // Example: 40x20 with a chosen 100x30 gives ratios 2.5 and 1.5, so the element
                    // becomes 100x50. Neither the minimums nor realw apply on this path.
                    double currentWidth = pr.getWidth();
                    double currentHeight = pr.getHeight();
                    double wRatio = size.x / currentWidth;
                    double hRatio = size.y / currentHeight;
                    double ratio = Math.max(wRatio, hRatio);

                    double width = currentWidth * ratio;
                    double height = currentHeight * ratio;
                    pr.setSize(width, height);
                }
                // Whichever path ran, resize lets the element recompute its layout, and
                // adjustAttachedClients gets the bounds from before and after the change.
                pr.resize();
                pr.adjustAttachedClients(
                        rect,
                        pr.getBoundsRect());
            }
        }
    }

    private double getLeftMinWidth(final ILabelPresentation pr) {
        return pr.getMinResizeLeftWidth();
    }

    private double getRightMinWidth(final ILabelPresentation pr) {
        return pr.getMinResizeRightWidth();
    }

    /**
     * Requirement presentations use their own align-size heights for the up and down limits, while
     * other labels use their resize minimums; the width helpers have no such special case.
     */
    private double getUpMinHeight(final ILabelPresentation pr) {
        if (pr instanceof IRequirementPresentation) {
            return ((IRequirementPresentation) pr).getMinAlignSizeUpHeight();
        }
        return pr.getMinResizeUpHeight();
    }

    private double getDownMinHeight(final ILabelPresentation pr) {
        if (pr instanceof IRequirementPresentation) {
            return ((IRequirementPresentation) pr).getMinAlignSizeDownHeight();
        }
        return pr.getMinResizeDownHeight();
    }
}
