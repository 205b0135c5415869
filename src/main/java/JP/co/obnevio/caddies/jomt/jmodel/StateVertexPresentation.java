/*
 * Shows a state vertex as a label and keeps its surroundings sized to fit it. Resizing the vertex
 * resizes the enclosing composite state and the activity-diagram swimlanes (partitions) that hold
 * it. A container resize is skipped when the vertex, including any entry and exit points on its
 * edges, already fits 10 inside the container and the container is not set to auto-resize. The
 * resize limits in each direction come from the container's region rect when it has height,
 * otherwise from the vertical and horizontal swimlanes. The class also finds the presentation of
 * the outermost composite state below the top one, and tests the vertex's position against a frame
 * that is server 0.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Observable;

/**
 * プレゼンテーション：状態頂点
 */
public class StateVertexPresentation
        extends LabelPresentation implements IStateVertexPresentation {

    /** serialVersionUID */
    static final long serialVersionUID = 4721914834621860821L;

    public UStateVertex getStateVertex() {
        return (UStateVertex) getModel();
    }

    @Override
    public boolean isValidModel(UModelElement model) {
        // Accepts only UStateVertex models that the superclass also accepts.
        return (model instanceof UStateVertex && super.isValidModel(model));
    }

    public String getLabel() {
        return getName();
    }

    /**
     * {@link #getLabel()}と一部違う実装。
     */
    public String getLabelForDBTest() {
        // Returns the raw label field rather than the name that getLabel returns.
        return label;
    }

    public void update(Observable o, Object arg) {
        // Acts only while valid. It forwards the update with a null argument, then notifies its
        // own observers with null.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    public void setSize(double swidth, double sheight,
                        boolean resizeAndReLayoutSwimlane) {
        super.setSize(swidth, sheight);

        // Swimlanes are resized only on request, after the own size has been set.
        if (resizeAndReLayoutSwimlane) {
            resizeSwimlane();
        }
    }

    public void resize() {
        // suppressResize skips the whole chain, including the container and swimlanes.
        if (suppressResize) {
            return;
        }
        // The vertex's own size comes first so that the container and swimlanes measure the new
        // bounds.
        super.resize();
        resizeContainer();
        resizeSwimlane();
    }

    public void keepCenter(Rectangle2d boundsRect) {
        if (!shouldKeepCenter()) {
            return;
        }
        super.keepCenter(boundsRect);
        // After centring, the location is kept at least 5 inside the swimlane's inner top-left
        // corner, with the vertical swimlane preferred. For example, an inner x of 100 and a
        // location x of 102 give 105. Only the left and top are clamped.
        double margin = 5;
        ISwimlanePresentation swimlane = getVerticalSwimlanePresentation();
        if (swimlane == null) {
            swimlane = getHorizontalSwimlanePresentation();
        }
        if (swimlane == null) {
            return;
        }
        double minx = swimlane.getInnerRect().getX() + margin;
        double miny = swimlane.getInnerRect().getY() + margin;
        if (minx > location.x) {
            location.x = minx;
        }
        if (miny > location.y) {
            location.y = miny;
        }
    }

    public void resizeSwimlane() {
        // Both the vertical and horizontal swimlanes are resized when present.
        ISwimlanePresentation v = getVerticalSwimlanePresentation();
        if (v != null) {
            v.resize();
        }
        ISwimlanePresentation h = getHorizontalSwimlanePresentation();
        if (h != null) {
            h.resize();
        }
    }

    private ISwimlanePresentation getVerticalSwimlanePresentation() {
        return getSwimlanePresentation(false);
    }

    private ISwimlanePresentation getHorizontalSwimlanePresentation() {
        return getSwimlanePresentation(true);
    }

    /**
     * Only activity diagrams have swimlanes. The partition of this model in the given orientation
     * is looked up, and its first presentation is cast to a swimlane.
     */
    private ISwimlanePresentation getSwimlanePresentation(boolean isHorizontal) {
        UDiagram diagram = getDiagram();
        if (!(diagram instanceof UActivityDiagram)) {
            return null;
        }
        UPartition p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, getModel(),
                isHorizontal);
        if (p == null) {
            return null;
        }
        return (ISwimlanePresentation) p.getPresentations().get(0);
    }

    public void resizeContainer() {
        UCompositeState machine = null;
        // A vertex with no container has nothing to resize.
        machine = ((UStateVertex) getModel()).getContainer();
        if (machine == null) {
            return;
        }
        ICompositeStatePresentation container = getContainerPresentation();
        if (container == null) {
            return;
        }

        // The container rect is inset by 10 on each side, so (0,0,200,100) becomes (10,10,180,80).
        // A null rect always leads to a resize.
        Rectangle2d containerRect = RegionUtil.getRect(machine);
        if (containerRect != null) {
            containerRect.x += 10;
            containerRect.width -= 20;
            containerRect.y += 10;
            containerRect.height -= 20;
            // コンテナを手動でリサイズし自動リサイズ設定がされていないとき以外はサイズ変更
            if (containerRect.contains(getBoundsRectIncludingConnectionPointClients())
                    && !container.getAutoResize()) {
                return;
            }
        }
        // The static flag is set only around the container resize and cleared right after it.
        DiagramView.setResizingContainer(true);
        container.resize();
        DiagramView.setResizingContainer(false);
    }

    /**
     * The own bounds are widened by entry and exit point clients that lie on its rect's edges, and
     * each point extends only the first matching side, checked left, right, top, then bottom.
     * Points that are not rect presentations are ignored.
     */
    private Rectangle2d getBoundsRectIncludingConnectionPointClients() {
        Rectangle2d bRect = getBoundsRect();
        Rectangle2d selfRect = getRect();
        double leftX = bRect.getMinX();
        double topY = bRect.getMinY();
        double rightX = bRect.getMaxX();
        double bottomY = bRect.getMaxY();
        for (Object p : getClients()) {
            if ((p instanceof IEntryPointPresentation) || (p instanceof IExitPointPresentation)) {
                if (!(p instanceof IRectPresentation)) {
                    continue;
                }
                IRectPresentation point = (IRectPresentation) p;
                if (point.isOnLeftLine(selfRect)) {
                    leftX = Math.min(leftX, point.getMinX());
                } else if (point.isOnRightLine(selfRect)) {
                    rightX = Math.max(rightX, point.getMaxX());
                } else if (point.isOnTopLine(selfRect)) {
                    topY = Math.min(topY, point.getMinY());
                } else if (point.isOnBottomLine(selfRect)) {
                    bottomY = Math.max(bottomY, point.getMaxY());
                }
            }
        }
        return new Rectangle2d(leftX, topY, rightX - leftX, bottomY - topY);
    }

    /**
     * Limit on growing to the right. Inside a container that has height, growth stops 10 before
     * the container's right edge: for example, a maxX of 300 with x 120 gives 170. Otherwise, in
     * an activity diagram and not for object flow states, growth stops at the vertical swimlane's
     * right edge; in any other case it is unbounded.
     */
    public double getMaxResizeRightWidth() {
        double width = Double.MAX_VALUE;
        UDiagram diagram = getDiagram();
        Rectangle2d r = RegionUtil.getRect(getStateVertex().getContainer());

        if (r.getHeight() > 0) {
            width = r.getMaxX() - getLocation().getX() - 10;
        } else {
            if (diagram instanceof UActivityDiagram
                    && !(this instanceof IObjectFlowStatePresentation)) {
                UPartition p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, model,
                        false);
                if (p != null) {
                    ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations()
                        .get(0);
                    width = (swimlane.getLocation().x + swimlane.getWidth()) - getLocation().getX();
                }
            }
        }
        return width;
    }

    /**
     * Limited downwards only by a container with height, stopping 10 above its bottom.
     */
    public double getMaxResizeDownHeight() {
        double height = Double.MAX_VALUE;
        Rectangle2d r = RegionUtil.getRect(getStateVertex().getContainer());

        if (r.getHeight() > 0) {
            height = (r.getMaxY() - getLocation().getY()) - 10;
        }
        return height;
    }

    /**
     * Limit on growing to the left, measured from the vertex's right edge: 10 inside a container,
     * otherwise the vertical swimlane's left edge. A horizontal swimlane overrides that with its
     * left edge plus its name block size.
     */
    public double getMaxResizeLeftWidth() {

        UDiagram diagram = getDiagram();
        double width = Double.MAX_VALUE;
        Rectangle2d r = RegionUtil.getRect(getStateVertex().getContainer());

        if (r.getHeight() > 0) {
            width = ((getLocation().getX() + getWidth()) - r.getX()) - 10;
        } else {
            if (diagram instanceof UActivityDiagram
                    && !(this instanceof IObjectFlowStatePresentation)) {
                UPartition p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, model,
                        false);
                if (p != null) {
                    ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations()
                        .get(0);
                    width = (getLocation().getX() + getWidth()) - swimlane.getLocation().x;
                }
                p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, model, true);
                if (p != null) {
                    ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations()
                        .get(0);
                    width = (getLocation().getX() + getWidth())
                            - (swimlane.getLocation().x + PartitionUtil
                        .getNameBlockHeightWithChildren((UActivityDiagram) swimlane.getDiagram(),
                                swimlane));
                }
            }
        }
        return width;
    }

    /**
     * Like the left limit, but measured from the bottom edge, and object flow states are not
     * excluded. The vertical swimlane limit allows for its name block, while a horizontal
     * swimlane, when present, overrides it with its plain top.
     */
    public double getMaxResizeUpHeight() {
        UDiagram diagram = getDiagram();
        double height = Double.MAX_VALUE;
        Rectangle2d r = RegionUtil.getRect(getStateVertex().getContainer());

        if (r.getHeight() > 0) {
            height = ((getLocation().getY() + getHeight()) - r.getY()) - 10;
        } else {
            if (diagram instanceof UActivityDiagram) {
                UPartition p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, model,
                        false);
                if (p != null) {
                    ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations()
                        .get(0);
                    height = (getLocation().getY() + getHeight())
                      - (swimlane.getLocation().y + PartitionUtil.getNameBlockHeightWithChildren(
                              (UActivityDiagram) swimlane.getDiagram(),
                              swimlane));
                }
                p = PartitionUtil.getMyPartition((UActivityDiagram) diagram, model, true);
                if (p != null) {
                    ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations()
                        .get(0);
                    height = (getLocation().getY() + getHeight()) - swimlane.getLocation().y;
                }
            }
        }
        return height;
    }

    /**
     * Null when there is no state vertex model.
     */
    protected ICompositeStatePresentation getContainerPresentation() {
        UStateVertex stateVertex = getStateVertex();
        if (stateVertex != null) {
            return RegionUtil.getPresentation(stateVertex
                .getContainer());
        }
        return (ICompositeStatePresentation) null;
    }

    /**
     * Every minimum resize returns the default width or height.
     */
    public double getMinResizeLeftWidth() {
        return getDefaultWidth();
    }

    public double getMinResizeUpHeight() {
        return getDefaultHeight();
    }

    @Override
    public double getMinResizeRightWidth() {
        return getDefaultWidth();
    }

    @Override
    public double getMinResizeDownHeight() {
        return getDefaultHeight();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[State,");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }

    public boolean isSupportedStyleKey(String k) {
        // Only fill colour, line type, font and font colour are supported.
        return (k.equals("fill.color")
               || k.equals("line.type") || k.equals("font") || k
                .equals("font.color"));
    }

    /**
     * Returns the first presentation of the composite state whose own container is the top state
     * (one with no container). For example, for a vertex in C, with C in B and B in top-level A,
     * it returns B's presentation. The result is null when the vertex has no container, sits
     * directly in a top state, or that state has no presentation.
     */
    public IJomtPresentation getTopContainer() {
        if (getStateVertex() == null) {
            return null;
        }
        UCompositeState topcontainer = getStateVertex().getContainer();
        while (topcontainer != null && !isTop(topcontainer)) {
            if (isTop(topcontainer.getContainer())) {
                if (!topcontainer.getPresentations().isEmpty()) {
                    return (IJomtPresentation) topcontainer.getPresentations().get(0);
                }
            }
            topcontainer = topcontainer.getContainer();
        }
        return null;
    }

    private boolean isTop(UCompositeState state) {
        return state.getContainer() == null;
    }

    private IFramePresentation getFrame() {
        // The frame is server 0, and only when server 0 is a frame.
        IUPresentation pre = getServer(0);
        if (!(pre instanceof IFramePresentation)) {
            return null;
        }
        return (IFramePresentation) pre;
    }

    public boolean isOnTopFrameLine() {
        // Each frame-line test is false when there is no frame; otherwise it checks the matching
        // edge of the frame's rect.
        return getFrame() != null && isOnTopLine(getFrame().getRect());
    }

    public boolean isOnBottomFrameLine() {
        return getFrame() != null && isOnBottomLine(getFrame().getRect());
    }

    public boolean isOnRightFrameLine() {
        return getFrame() != null && isOnRightLine(getFrame().getRect());
    }

    public boolean isOnLeftFrameLine() {
        return getFrame() != null && isOnLeftLine(getFrame().getRect());
    }

}
