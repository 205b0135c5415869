/*
 * Turns a press on a diagram element into synthetic mouse and key events for the current diagram
 * view's ModeManager, so that drawing a relation starts from a computed anchor point instead of
 * the raw click. startRelationCreation first enables every CreateRelationMode and resets the
 * editor. It then works out the anchor from the kind of presentation that was pressed, and replays
 * a press, drag and release there. For links, nearestLinkPoint finds the closest point on the
 * polyline and records a Direction, and clickOnLink then sends a press, a release and an Escape
 * key release. The static fields currentPresentation and direction hold state only while these
 * events run, and the modes can read them through the getters; the remaining methods are small
 * selection and mode-name utilities.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateRelationMode;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ModeManager;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.LinkElement;
import JP.co.obnevio.caddies.jomt.jviewElement.SpecialViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.fenralia.judebiz.model.BizDiagramUtil;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CoordinateConverter;
import unnamed.DiagramElement;
import unnamed.EditMode;
import unnamed.EditorPane;

public class DiagramMouseHelper {

    /**
     * Set just before the synthetic press in startRelationCreation and set back to null after the
     * release, so it holds a value only while the modes handle those events.
     */
    private static IJomtPresentation currentPresentation;

    /**
     * Only stored by setActive and returned by isActive; nothing else in this class reads it.
     */
    private static boolean active = false;

    /**
     * Side computed by nearestLinkPoint for the link segment nearest the click; it stays set while
     * clickOnLink sends its events, and is put back to INVALID afterwards.
     */
    private static Direction direction = Direction.INVALID;

    public DiagramMouseHelper() {
    }

    public static void startRelationCreation(
            final MouseEvent pressed, final DiagramElement diagramElement) {
        DiagramView dView = AppContext.applicationContext.getCurrentDiagramView();
        final ModeManager modeManger = dView.getModeManager();

        CoordinateConverter c = dView.getCoordinateConverter();

        // Elements that are not views return here, before any mode or editor state has changed.
        if (!(diagramElement instanceof DiagramElementView)) {
            return;
        } 

        // リレーション作成モードを有効にする。
        enableRelationModes(modeManger);

        DiagramElementView diagramElementView =
            (DiagramElementView) diagramElement;
        diagramElementView.activate();
        // The editor is reset before the presentation is checked, so the early return below leaves
        // the relation modes enabled and the editor already reset.
        resetState(dView);

        // プレゼンテーションを取得する。
        Object data = diagramElementView.getHolder();
        if (!(data instanceof PresentationHolder)) {
            return;
        } 
        IUPresentation presentation =
            ((PresentationHolder) data).getPresentation();
        // 接続線の場合はクリックされた点に最も近い点とする。
        if (presentation instanceof ILinkPresentation) {
            ILinkPresentation link = (ILinkPresentation) presentation;
            Pnt2d shortest = nearestLinkPoint(pressed.getPoint(), link);
            clickOnLink(pressed, shortest);
            return;
        } 

        // テンポラリポイントを決める。
        Pnt2d tempPoint = new Pnt2d();
        if (presentation instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation role =
                (IClassifierRolePresentation) presentation;
            double lifeX = role.getLifelineLocX();
            tempPoint.x = c.toViewX(lifeX);
            tempPoint.y = pressed.getY();
        } else if (presentation instanceof IActivationPresentation
                || presentation instanceof IInteractionUsePresentation) {
            IRectPresentation activation = (IRectPresentation) presentation;
            double activeX = activation.getCenterX();
            tempPoint.x = c.toViewX(activeX);
            tempPoint.y = pressed.getY();
        } else if (presentation instanceof IFramePresentation) {
            IRectPresentation frame = (IRectPresentation) presentation;
            final double left = c.toViewX(frame.getMinX());
            final double right = c.toViewX(frame.getMaxX());
            // Snaps to the nearer vertical edge of the frame, e.g. left 100, right 300, press at x
            // 180 gives distances 80 and 120, so the left edge is used; a tie picks the right
            // edge.
            if (Math.abs(left - pressed.getX()) < Math.abs(right
                    - pressed.getX())) {
                tempPoint.x = left;
            } else {
                tempPoint.x = right;
            }
            tempPoint.y = pressed.getY();
        } else if (presentation instanceof IRectPresentation
                && !(presentation instanceof IMMTopicPresentation)) {
            IRectPresentation rect = (IRectPresentation) presentation;
            // With expand 0 the rectangle keeps its size, so the anchor is simply the rectangle's
            // center converted to view coordinates.
            Rectangle2d jrect = getExpandedRect(rect, 0);
            tempPoint = getCenterPoint(c, jrect);
        } else {
            return;
        } 
        // The press, drag and release all use the same point, so the drag has zero length; each
        // event also keeps the original pressed event's ID, because createEventAt copies it.
        final MouseEvent dragged =
            createEventAt(pressed, tempPoint);

        // Must be set before mousePressed so that the modes handling the synthetic events can see
        // which presentation started the relation.
        currentPresentation = (IJomtPresentation) presentation;
        modeManger.mousePressed(dragged);
        
        MouseEvent moved = createEventAt(pressed, tempPoint);
        modeManger.mouseDragged(moved);

        modeManger.mouseReleased(moved);

        currentPresentation = null;
    }

    private static void clickOnLink(
        MouseEvent pressed, Pnt2d point) {

        ModeManager modeManager =
            AppContext.applicationContext.getCurrentDiagramView().getModeManager();

        // Unlike shapes, the link path sends no drag, only a press and a release at the nearest
        // point on the link.
        final MouseEvent moved = createEventAt(pressed, point);
        modeManager.mousePressed(moved);
        modeManager.mouseReleased(createEventAt(pressed, point));
        // A released Escape key ends the relation mode after the synthetic press and release.
        modeManager.keyReleased(new KeyEvent(pressed.getComponent(),
                KeyEvent.KEY_RELEASED, pressed.getWhen(), 0, KeyEvent.VK_ESCAPE,
                KeyEvent.CHAR_UNDEFINED));
        // Reset only after the events, so the modes could read the direction computed by
        // nearestLinkPoint while they ran.
        direction = Direction.INVALID;
    }

    /**
     * <p>
     * 接続線の表示属性のリストから pressed に最も近い点を割り出すメソッド。
     * </p>
     * 
     * @param pressed
     *            マウス座標
     * @param diagramElement
     *            接続線の表示属性
     * @return 最も近い点
     */
    private static Pnt2d nearestLinkPoint(
            Point pressed,
            ILinkPresentation diagramElement) {

        // getOuterPoints is in model coordinates; each segment end is converted to view
        // coordinates so it can be compared with the mouse point.
        CoordinateConverter c =
            AppContext.applicationContext.getCurrentDiagramView().getCoordinateConverter();

        Pnt2d[] orderedPoint;
        orderedPoint = diagramElement.getOuterPoints();

        // One object is reused: each segment that is strictly nearer overwrites its fields, so
        // ties keep the earlier segment. With fewer than two points the loop does not run, and the
        // fresh Pnt2d is returned with direction unchanged.
        Pnt2d merge = new Pnt2d();       // 合流点
        // -1 marks that no segment has been measured yet, so the first segment is always accepted.
        double mindist = -1;

        Line2d compare;
        for (int i = 0; i < orderedPoint.length - 1; i++) {
            Pnt2d first =
                new Pnt2d(c.toViewX(orderedPoint[i].x),
                        c.toViewY(orderedPoint[i].y));
            Pnt2d second =
                new Pnt2d(c.toViewX(orderedPoint[i + 1].x),
                        c.toViewY(orderedPoint[i + 1].y));
            compare = new Line2d(first, second);
            if (mindist == -1 || mindist > compare.ptLineDist(pressed)) {
                mindist = compare.ptLineDist(pressed);
                // 垂直な線分の場合
                if (first.x == second.x) {
                    // The result is projected horizontally and is not clamped to the segment's
                    // ends. Example: segment (100,50) to (100,200), press (130,80): merge is
                    // (100,80), and since the press lies right of x 100 and the segment runs
                    // downward, direction is RIGHT.
                    merge.x = first.x;
                    merge.y = pressed.y;
                    direction =
                        (pressed.x > merge.x)
                            ? ((second.y > first.y) ? Direction.RIGHT
                                    : Direction.LEFT)
                            : ((second.y > first.y) ? Direction.LEFT
                                    : Direction.RIGHT);
                }
                // 水平な線分の場合
                else if (first.y == second.y) {
                    // Example: segment (0,50) to (200,50), press (40,30): merge is (40,50), and
                    // since the press is above it and the segment runs left to right, direction is
                    // RIGHT.
                    merge.x = pressed.x;
                    merge.y = first.y;
                    direction =
                        (pressed.y < merge.y)
                            ? ((second.x > first.x) ? Direction.RIGHT 
                                    : Direction.LEFT)
                            : ((second.x > first.x) ? Direction.LEFT
                                    : Direction.RIGHT);
                }
                // 斜めの線分の場合
                else {
                    // The vertical case was handled above, so second.x minus first.x is never zero
                    // here.
                    double slope = (second.y - first.y) / (second.x - first.x);
                    // 線に近づいて 45° より緩い傾斜の場合は x値を動かさずに交点を求める。
                    if (Math.abs(slope) <= 1) {
                        merge.x = pressed.x;
                        double intercept = first.y - slope * first.x;
                        // Example: segment (0,0) to (100,50) gives slope 0.5 and intercept 0;
                        // press (40,10) gives merge (40,20), and 20 is greater than 10 on a
                        // left-to-right segment, so direction is RIGHT.
                        merge.y = slope * pressed.x + intercept;
                        direction =
                            (second.x > first.x) ? ((merge.y > pressed.y) ? Direction.RIGHT
                                    : Direction.LEFT)
                                : ((merge.y > pressed.y) ? Direction.LEFT
                                        : Direction.RIGHT);
                    }
                    // 45° より急な場合は y値を動かさずに交点を求める。
                    else {
                        // Cannot divide by zero, because a horizontal segment was handled earlier.
                        double inverseSlope = (second.x - first.x) / (second.y - first.y);
                        double intercept = first.x - inverseSlope * first.y;
                        // Example: segment (0,0) to (50,100) gives inverse slope 0.5; press
                        // (10,40) gives merge (20,40), and 20 is not less than 10 on a downward
                        // segment, so direction is LEFT.
                        merge.x = inverseSlope * pressed.y + intercept;
                        merge.y = pressed.y;
                        direction =
                            (second.y > first.y) ? ((merge.x < pressed.x) ? Direction.RIGHT
                                    : Direction.LEFT)
                                : ((merge.x < pressed.x) ? Direction.LEFT
                                        : Direction.RIGHT);
                    }
                }
            }
        }
        return merge;
    }

    private static void resetState(DiagramView dView) {
        EditorPane stateResetter = dView.getEditor();
        // The editor is cleared, reset and then updated, in that order.
        stateResetter.clear();
        stateResetter.reset();
        stateResetter.update();
    }

    /**
     * Sets enabled to true on each CreateRelationMode in the manager's list; other modes are left
     * as they are, and nothing here disables a mode.
     */
    private static void enableRelationModes(ModeManager modeManger) {
        List modeList = modeManger.getModes();
        int size = modeList.size();
        for (int i = 0; i < size; i++) {
            EditMode mode = (EditMode) modeList.get(i);
            if (mode instanceof CreateRelationMode) {
                ((CreateRelationMode) mode).setEnabled(true);
            }
        }
    }

    /**
     * Presentationの矩形を四方に expand だけ広げて返す。
     * 
     * @param rect
     *            矩形を持つPresentation
     * @param expand
     *            二次元図形の領域を拡大表示する度合いを表す値。
     * @return 広げたRectangle
     */
    private static Rectangle2d getExpandedRect(IRectPresentation rect, double expand) {
        // Example: rectangle (10,20,30,40) with expand 5 becomes (5,15,40,50); expand grows every
        // side, so width and height each grow by twice its value.
        Rectangle2d r2 = rect.getRect();
        final double x = r2.getX() - expand;
        final double y = r2.getY() - expand;
        final double w = r2.getWidth() + expand * 2;
        final double h = r2.getHeight() + expand * 2;
        return new Rectangle2d(x, y, w, h);
    }

    private static Pnt2d getCenterPoint(CoordinateConverter c,
        Rectangle2d diagramElement) {
        double orderedX = c.toViewX(diagramElement.getCenterX());
        double orderedY = c.toViewY(diagramElement.getCenterY());
        return new Pnt2d(orderedX, orderedY);
    }

    private static MouseEvent createEventAt(MouseEvent base,
        Pnt2d targetPoint) {
        // Coordinates are cast to int, which drops the fraction (12.9 becomes 12); component, ID,
        // time and modifiers come from base, with click count 1 and no popup trigger.
        return new MouseEvent(base.getComponent(), base.getID(), base.getWhen(),
                    base.getModifiers(), (int) targetPoint.x, 
                    (int) targetPoint.y, 1, false);
    }


    public static void forwardMouseEvent(MouseEvent e) {
        // Always handed on as a drag, whatever the event's own ID.
        AppContext.applicationContext.getCurrentDiagramView().getModeManager().mouseDragged(e);
    }

    public static IJomtPresentation getCurrentPresentation() {
        return currentPresentation;
    }

    public static Direction getDirection() {
        return direction;
    }

    /**
     * Keeps input order and returns an empty list for empty input; candidates whose view element
     * is not a DiagramElementView are skipped.
     */
    public static List filterSelectableElements(
        List candidates) {
        List result = new ArrayList();

        Set visitedSet = new HashSet();
        int size = candidates.size();
        for (int i = 0; i < size; i++) {
            DiagramElement element = (DiagramElement) candidates.get(i);
            DiagramElement viewElement = element.getViewElement();
            if (!(viewElement instanceof DiagramElementView)) {
                continue;
            }
            // The lookup is by view element, while the link branch records the link element itself
            // and the other branch records the view element.
            if (visitedSet.contains(viewElement)) {
                continue;
            }
            if (element instanceof LinkElement) {
                LinkElement linkElement = (LinkElement) element;
                if (linkElement.isSelectable()) {
                    result.add(linkElement);
                    visitedSet.add(linkElement);
                }
            } else {
                // Non-link candidates are added as their view element, and only when that view is
                // none of DiagramViewElement, LinkElement or SpecialViewElement.
                if (!(viewElement instanceof DiagramViewElement)
                    && !(viewElement instanceof LinkElement)
                    && !(viewElement instanceof SpecialViewElement)) {
                    result.add((DiagramElementView) viewElement);
                    visitedSet.add((DiagramElementView) viewElement);
                }
            }
        }
        return result;
    }

    public static boolean hasSelectedElements(
            DiagramView view) {
        return !view.getSelectionManager().getSelectedElements().isEmpty();
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        DiagramMouseHelper.active = active;
    }

    public static String getCreateModeName(final IUPresentation uPresentation) {
        UDiagram diagram = uPresentation.getDiagram();
        // フローの場合
        if (BizDiagramUtil.isBizDiagram(diagram)) {
            return "com.fenralia.judebiz.control.mode.CreateFlowTransitionSolidArrowMode";
        }
        if ("Activity Diagram".equals(diagram.getDiagramType())) {
            return "CreateActivityedgeMode";
        }
        if ("StateChart Diagram".equals(diagram.getDiagramType())) {
            return "CreateTransitionMode";
        }
        throw new IllegalArgumentException("can not create.");
    }

}
