/*
 * Models how a UML component is drawn in a diagram: its box is sized to fit a header (stereotypes,
 * name label and an optional mark) and a padded block around all child presentations. resize()
 * drives the layout: it asks getResizeRect() for the target box, which is built from
 * getInternalBodyBlockRect() and the default sizes, then either keeps the old center or snaps to
 * the new corner. The getMax/getMinResize methods turn the container bounds and the child block
 * into drag limits. The rest moves children with their connectors, checks model consistency, and
 * moves a child list saved in an older form into the superclass on deserialization.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.ClassifierNames;

/**
 * コンポーネント図形クラスです。
 */
public class ComponentPresentation
    extends ClassifierPresentation implements IComponentPresentation {
    
    /**
     * serialVersionUID です。
     */
    static final long serialVersionUID = 3886472912586197508L;
    
    /**
     * Top margin above the stereotypes, added in every header height sum (getDefaultHeight,
     * getContainerLabelMinHeight, getDefaultHeaderHeight).
     */
    public static final double NAME_TOP_OFFSET = 8;
    
    /**
     * 下部マージンのデフォルト間隔。
     */
    public static final double NAME_BOTTOM_OFFSET = 8;
    
    /**
     * 本文に対するラベルの横方向の
     * 最小マージン。
     */
    public static final double NAME_BB_OFFSET = 4;
    
    /**
     * 枠線に対する本文の横方向のマージン。
     */
    public static final double NAME_BT_OFFSET = 4;
    
    /**
     * Gap between the stereotype and name rows in the header height sums; at zero it adds nothing.
     */
    public static final double LINE_OFFSET = 0;
    
    public static final double STEREO_OFFSET = 0;

    
    /**
     * anchor を表すマークのマージンの幅
     */
    public static final double MARK_OFFSET = 21;
    
    /**
     * Margin kept between the child block and the bottom edge, and above the header; resize limits
     * also subtract it so children stay this far inside the container.
     */
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15;
    
    /**
     * Margin kept between the child block and the left and right edges; getMaxResizeRightWidth and
     * getMaxResizeLeftWidth subtract it too.
     */
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15;
    
    /**
     * すべての子図形を構成する Presentation を保持するリスト。
     */
    private List subElements = new ArrayList(0);
    
    /**
     * コンポーネント図形のコンストラクタです。
     */
    public ComponentPresentation() {}

    /**
     * 指定した UModelElement のサブクラスが UComponent かをチェックします。
     * @param modelElement チェックする UModelElement
     * @return 処理結果
     */
    public boolean isValidModel(UModelElement modelElement) {
        // instanceof is tested first, so the superclass check only runs for UComponent models.
        if (modelElement instanceof UComponent && super.isValidModel(modelElement)) {
            return true;
        }
        return false;
    }
    
    /**
     * 図形のラベルに表示される文字列を返します。
     * @return 図形のラベルに表示される文字列
     */
    public String getLabel() {
        // When the name is hidden the label is empty, so getNameWidth and the header sizes measure
        // an empty string.
        String name = "";
        if (getNameVisibility()) {
            name = ClassifierNames.getDisplayName((Object) getModel());
        }
        return name;
    }
    
    /**
     * 名前の表示フラグを返します。
     * @return 名前の表示フラグ
     */
    public boolean getNameVisibility() {
        return super.isNameVisibility();
    }
    
    /**
     * 名前の表示フラグをセットします。
     * @param visible セットする表示フラグ
     */
    public void setNameVisibility(boolean visible) {
        // Resizing after the flag changes lets the default height and width include or drop the
        // label row.
        setChanged();
        super.setNameVisibility(visible);
        resize();
    }
    
    /**
     * 子図形を削除します。
     * @param presentation 削除する図形
     */
    public void removeSubElement(IJomtPresentation presentation) {
        super.removeSubElement(presentation);
        // Without auto-resize the box keeps its size after a child is removed.
        if ( getAutoResize() ) {
            resize();
        }
    }
    
    /**
     * 名前の一行あたりの最大幅を返します。
     * @return 名前の幅
     */
    public double getNameWidth() {
        // Measured from getLabel, so it follows the name visibility flag.
        return FontUtils.measureWidth(getFont(), getLabel());
    }
    
    /**
     * 状態変更通知を受け取るメソッドです。
     * @param o 変更が通知された Observable
     * @param arg 変更内容
     */
    public void update(java.util.Observable o, Object arg) {
        // Notifications are ignored while the presentation is invalid; the change argument is not
        // passed on, and java.util.Observable only reaches observers if the changed flag is set.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }        
    }
    
    /**
     * 全ての子要素と子孫要素を取得します。
     * @param list 子要素リスト
     * @return 指定リストに子要素、および子孫要素を加えた集合
     */
    public List getAllSubSubElements(List list) {
        // Recursion is depth-first: direct children are added first, and then component and
        // instance children add their own descendants to the same list. Other child kinds are not
        // descended into.
        list.addAll(getAllSubElements());
        for (Iterator subs = getAllSubElements().iterator(); subs.hasNext();) {
            Object p = subs.next();
            if (p instanceof IComponentPresentation) {
                IComponentPresentation component = (IComponentPresentation) p;
                list = component.getAllSubSubElements(list);
            } else if (p instanceof IInstancePresentation) {
                IInstancePresentation instance = (IInstancePresentation) p;
                list = instance.getAllSubSubElements(list);
            }
        }
        return list;
    }
    
    /**
     * リサイズを実行します。
     */
    public void resize() {
        // Lets callers batch several changes without an intermediate layout.
        if (suppressResize) {
            return;
        }

        // With no model there is no label or stereotype to measure.
        if (getModel() == null) {
            return;
        }
        
        /* フラグ設定 */
        Rectangle2d oldBound = getRect();
        // Decided before any size changes so that both the growth step and keepCenter use the same
        // choice.
        boolean keepCenter = preserveGeometricCenterOnResize();

        // Width is set before the height is read because getLabelHeight wraps a multi-line label
        // to getWidth(), so the second getResizeRect call computes the height for the new width.
        double newWidth = getResizeRect().getWidth();
        setWidth(newWidth);
        double newHeight = getResizeRect().getHeight();

        // The box is grown so the child block fits when centered on the old center; a 0 from the
        // helpers means no children and is skipped.
        if (keepCenter) {
            double minUnionW = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldBound);
            double minUnionH = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldBound);
            if (minUnionW > 0) {
                newWidth = Math.max(newWidth, minUnionW);
            }
            if (minUnionH > 0) {
                newHeight = Math.max(newHeight, minUnionH);
            }
        }

        setSize(newWidth, newHeight);
        
        // 中心を固定しない場合はデフォルト位置へ戻す
        if (!keepCenter) {
            // When the center is not kept, the box moves to the top-left corner computed by
            // getResizeRect.
            setLocation(getDefaultLocation());
        }
        
        // 中心を維持
        keepCenter(oldBound);
        // Called after the location is final, so it receives the old bounds and the final new
        // bounds.
        adjustAttachedClients(oldBound, getRect());
        
        // ContainerもサイズをItemに合わせる
        resizeContainer();
    }

    /**
     * True when the shape itself asks to keep its center, or when auto-resize is on and the
     * diagram view keeps centers.
     */
    private boolean preserveGeometricCenterOnResize() {
        return shouldKeepCenter() || (getAutoResize() && DiagramView.keepsCenter(getDiagram()));
    }

    /**
     * Width the box needs around the old center to cover the child block symmetrically. Example:
     * old center x=100, block from 40 to 130 gives left 120 and right 60, so 120.
     */
    private double minOuterWidthToContainInnerUnionWhenCenterPreserved(Rectangle2d oldOuter) {

        Rectangle2d internalRect = getInternalBodyBlockRect();
        // An empty child block gives 0, which resize() ignores.
        if (internalRect.getWidth() <= 0 || internalRect.getHeight() <= 0) {
            return 0.0;
        }

        Rectangle2d innerBounds = new Rectangle2d(
            internalRect.getX(), internalRect.getY(), internalRect.getWidth(), internalRect.getHeight());

        double centerX = oldOuter.getCenterX();
        double leftNeed = 2.0 * (centerX - innerBounds.getMinX());
        double rightNeed = 2.0 * (innerBounds.getMaxX() - centerX);
        return Math.max(leftNeed, rightNeed);
    }

    /**
     * Same as the width helper on the vertical axis. Example: center y=50, block from 0 to 70
     * gives top 100 and bottom 40, so 100.
     */
    private double minOuterHeightToContainInnerUnionWhenCenterPreserved(Rectangle2d oldOuter) {
        Rectangle2d internalRect = getInternalBodyBlockRect();
        if (internalRect.getWidth() <= 0 || internalRect.getHeight() <= 0) {
            return 0.0;
        }

        Rectangle2d innerBounds = new Rectangle2d(
            internalRect.getX(), internalRect.getY(), internalRect.getWidth(), internalRect.getHeight());

        double centerY = oldOuter.getCenterY();
        double topNeed = 2.0 * (centerY - innerBounds.getMinY());
        double bottomNeed = 2.0 * (innerBounds.getMaxY() - centerY);
        return Math.max(topNeed, bottomNeed);
    }
    
    /**
     * デフォルトの位置のPointを返します。
     * @return デフォルトの位置
     */
    public Pnt2d getDefaultLocation() {
        // The corner of the target box, used when the center is not preserved.
        Rectangle2d bBox = getResizeRect();
        return new Pnt2d(bBox.getX(), bBox.getY());
    }
    
    /**
     * 自動リサイズ時の中心位置を維持するための処理です。
     */
    public void keepCenter(final Rectangle2d oldBounds) {

        // Outside center-preserving mode the superclass decides the location.
        if (!preserveGeometricCenterOnResize()) {
            super.keepCenter(oldBounds);
            return;
        } 

        // A zero-sized old box has no meaningful center, so the location is left as set.
        if (oldBounds.getWidth() == 0 || oldBounds.getHeight() == 0) {
            return;
        }

        // Writes the field directly rather than through a setter.
        location = getKeepCenterLocation(oldBounds);
    }
    
    /**
     * リサイズ後の幅を取得します。
     * @return リサイズ後の幅
     */
    public double getResizeWidth() {
        // Recomputes the whole target box on each call.
        return getResizeRect().getWidth();
    }
    
    /**
     * リサイズ後の高さを取得します。
     * @return リサイズ後の高さ
     */
    public double getResizeHeight() {
        return getResizeRect().getHeight();
    }
    
    
    /**
     * Builds the target box in three ways: with no children (from the defaults or the current
     * size), with auto-resize (fit to the child block), or manually (the union of the current box
     * and the child block).
     */
    public Rectangle2d getResizeRect() {
        Rectangle2d internalRect = getInternalBodyBlockRect();
        Pnt2d loc = getLocation();
        // With auto-resize the floor is the default size; manually the current width and height
        // are kept, and the height never drops below the default.
        double minWidth = getAutoResize() ? getDefaultWidth() : getWidth();
        double minHeight = getAutoResize() ? getDefaultHeight() :
            Math.max(getDefaultHeight(), getHeight());
        // A zero-width child block is handled here as the no-children case.
        if (internalRect.getWidth() == 0) {
            // A custom icon takes the exact default or current size, with no default-size floor in
            // manual mode.
            if (getNotationType() == NOTATION_CUSTOMIZED_ICON &&
                getIconID() != null) {
                minWidth = getAutoResize() ? getDefaultWidth() : getWidth();
                minHeight = getAutoResize() ? getDefaultHeight() : getHeight();
            } else if (!getAutoResize()) {
                minWidth = Math.max(getDefaultWidth(), getWidth());
                minHeight = Math.max(getDefaultHeight(), getHeight());
            }
            // getInternalBodyBlockRect returns a new rectangle, so reusing it as the result here
            // does not change any shared object.
            internalRect.setBounds(loc.x, loc.y, minWidth, minHeight);
            return internalRect;
        }
        
        if (getAutoResize()) {
            double x1 = internalRect.getX();
            double y1 = internalRect.getY();
            double x2 = internalRect.getX() + internalRect.getWidth();
            double y2 = internalRect.getY() + internalRect.getHeight();
            // Center-kept layout starts at the child block corner; resize() later moves it back
            // around the old center.
            if (shouldKeepCenter()) {
                internalRect.setBounds(x1, y1, Math.max(x2 - x1, minWidth),
                                       Math.max(y2 - y1, minHeight));
            } else {
                Rectangle2d current = new Rectangle2d();
                // Otherwise RectangleLayout fits the current box and the child block into current,
                // using the header-only minima so the header row still fits.
                RectangleLayout.layout(loc.x, loc.y, loc.x + getWidth(), loc.y + getHeight(), x1, y1, x2, y2, getContainerLabelMinWidth(), getContainerLabelMinHeight(), current);
                double width = Math.max(current.getWidth(), minWidth);
                double height = Math.max(current.getHeight(), minHeight);
                internalRect.setBounds(current.getX(), current.getY(), width, height);
            }
        } else {
            // Manual mode takes the union of the box and the block. Example: box (0,0,100,60) and
            // block (-10,20,150,30) give x1=-10, y1=0, x2=140, y2=60, so 150 by 60.
            double x1 = Math.min(loc.x, internalRect.getX());
            double y1 = Math.min(loc.y, internalRect.getY());
            double x2 = Math.max(loc.x + getWidth(), internalRect.getX() + internalRect.getWidth());
            double y2 = Math.max(loc.y + getHeight(), internalRect.getY() + internalRect.getHeight());
            internalRect.setBounds(x1, y1, Math.max(x2 - x1, getDefaultWidth()),
                                  Math.max(y2 - y1, getDefaultHeight()));
        }
        return internalRect;
    }
    
    /**
     * Bounding box of all children padded by 15 on the left, right and bottom, and on top by 15
     * plus the header height. Example: one child at (50,80) sized 40x20 with a 30 header gives
     * (35,35,70,80).
     */
    public Rectangle2d getInternalBodyBlockRect() {
        Rectangle2d result = new Rectangle2d();
        List subs = getAllSubElements();
        if (subs.isEmpty()) {
            return result;
        }
        // The infinities make the first child set all four edges.
        double corner[] = 
            new double[] {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (Iterator sub = getAllSubElements().iterator(); sub.hasNext();) {
            // Every child is cast to IRectPresentation; any other kind would throw
            // ClassCastException.
            IRectPresentation rect = (IRectPresentation) sub.next();
            corner = getCorner(rect, corner);
        }
        double x1 = corner[0];
        double y1 = corner[1];
        double x2 = corner[2];
        double y2 = corner[3];
        x1 = x1 - INTERNAL_BLOCK_HORIZON_OFFSET;
        y1 = y1 - (getNameAndStereotypeHeight() + INTERNAL_BLOCK_VERTICAL_OFFSET);
        x2 = x2 + INTERNAL_BLOCK_HORIZON_OFFSET;
        y2 = y2 + INTERNAL_BLOCK_VERTICAL_OFFSET;
        result.setBounds(x1, y1, x2 - x1, y2 - y1);
        return result;
    }
    
    /**
     * 子図形含めた矩形の、四隅の座標を取得します。
     * @param rect 図形含めた矩形
     * @param corner 四隅の座標の配列
     * @return 図形含めた矩形の四隅の座標
     */
    private double[] getCorner(IRectPresentation rect, double[] corner) {
        // Widens the min/max corner array in place and returns the same array.
        Pnt2d location = rect.getLocation();
        double x1 = corner[0];
        double y1 = corner[1];
        double x2 = corner[2];
        double y2 = corner[3];
        if (location.x < x1) {
            corner[0] = location.x;
        }
        if (location.x + rect.getWidth() > x2) {
            corner[2] = location.x + rect.getWidth();
        }
        if (location.y < y1) {
            corner[1] = location.y;
        }
        if (location.y + rect.getHeight() > y2) {
            corner[3] = location.y + rect.getHeight();
        }
        return corner;
    }
    
    /**
     * How far the right edge may be dragged: from this left edge to the container's right edge (or
     * to the right edge of the subsystem compartment holding this shape), minus the margin.
     * Double.MAX_VALUE means no limit when there is no container.
     */
    public double getMaxResizeRightWidth() {
        double width = Double.MAX_VALUE;
        if (container != null) {
            double right = 0;
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation sub = (ISubsystemPresentation) container;
                Rectangle2d internalBlock = null;
                // The specification compartment is used if it lists this shape; otherwise the
                // realization compartment is used.
                List elements = sub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    internalBlock = sub.getInternalBlockRect(elements);
                } else {
                    elements = sub.getAllRealizationElements();
                    internalBlock = sub.getInternalBlockRect(elements);
                }
                right = internalBlock.getX() + internalBlock.getWidth();
            } else {
                right = container.getMinX() + container.getWidth();
            }
            width = right - this.getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return width;
    }
    
    /**
     * Unlike the other limits, the bottom uses the container's full height with no compartment
     * check.
     */
    public double getMaxResizeDownHeight() {
        double height = Double.MAX_VALUE;
        if (container != null) {
            height = container.getLocation().getY() + container.getHeight() -
                this.getLocation().getY() - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return height;
    }
    
    /**
     * Largest width when dragging the left edge: from this right edge back to the container or
     * compartment left edge, minus the margin.
     */
    public double getMaxResizeLeftWidth() {
        double width = Double.MAX_VALUE;
        if (container != null) {
            double left = 0;
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation sub = (ISubsystemPresentation) container;
                Rectangle2d internalBlock = null;
                List elements = sub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    internalBlock = sub.getInternalBlockRect(elements);
                } else {
                    elements = sub.getAllRealizationElements();
                    internalBlock = sub.getInternalBlockRect(elements);
                }
                left = internalBlock.getX();
            } else {
                left = container.getMinX();
            }
            width = this.getMinX() + this.getWidth() -
                left - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return width;
    }
    
    /**
     * Largest height when dragging the top edge: from this bottom edge up to the container or
     * compartment top, minus the margin.
     */
    public double getMaxResizeUpHeight() {
        double height = Double.MAX_VALUE;
        if (container != null) {
            double up = 0;
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation sub = (ISubsystemPresentation) container;
                Rectangle2d internalBlock = null;
                List elements = sub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    internalBlock = sub.getInternalBlockRect(elements);
                } else {
                    elements = sub.getAllRealizationElements();
                    internalBlock = sub.getInternalBlockRect(elements);
                }
                up = internalBlock.getY();
            } else {
                up = container.getMinY();
            }
            height = this.getMinY() + this.getHeight() - 
                up - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return height;
    }
    
    /**
     * Smallest width for a left-edge drag: 20 for a custom icon; otherwise the larger of the
     * minimum width and stereotypes+20+mark, widened so the right edge still reaches past the
     * child block's left edge.
     */
    public double getMinResizeLeftWidth() {
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 20; 
        }
        double width = Math.max(getMinWidth(),
                                getStereotypesWidth() + 20 + getMarkWidth());
        double dis = 0;
        if (!getAllSubElements().isEmpty()) {
            Rectangle2d internalBlock = getInternalBodyBlockRect();
            dis = getLocation().x + this.getWidth() -
                internalBlock.getX();
            width = Math.max(width, dis);
        }
        return width;
    }
    
    /**
     * With children the result is at least the distance from this bottom edge to the child block
     * top; without children the else branch returns getMinHeight, whatever the earlier value was.
     */
    public double getMinResizeUpHeight() {
        double height = getDefaultHeight();
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            height = super.getMinResizeUpHeight();
        }
        double dis = 0;
        if (!getAllSubElements().isEmpty()) {
            Rectangle2d internalBlock = getInternalBodyBlockRect();
            dis = getLocation().y + getHeight() - internalBlock.getY();
            height = Math.max(height, dis);
        } else {
            height = getMinHeight();
        }
        return height;
    }
    
    /**
     * Mirror of getMinResizeLeftWidth, measured from the left edge to the child block's right
     * edge.
     */
    public double getMinResizeRightWidth() {
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 20; 
        }
        double width = Math.max(getMinWidth(),
                                getStereotypesWidth() + 20 + getMarkWidth());   
        double dis = 0;
        if (!getAllSubElements().isEmpty()) {
            Rectangle2d internalBlock = getInternalBodyBlockRect();
            dis = internalBlock.getX() + internalBlock.getWidth() -
                getLocation().x;
            width = Math.max(width, dis);
        }
        return width;
    }
    
    /**
     * With children the default height or the reach to the child block bottom, whichever is
     * larger; otherwise getMinHeight.
     */
    public double getMinResizeDownHeight() {
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return super.getMinResizeDownHeight();
        }
        double height = 0;
        double dis = 0;
        if (!getAllSubElements().isEmpty()) {
            Rectangle2d internalBlock = getInternalBodyBlockRect();
            dis = internalBlock.getY() + internalBlock.getHeight() - getLocation().y;
            height = Math.max(getDefaultHeight(), dis);
        } else {
            height = getMinHeight();
        }
        return height;
    }
    
    /**
     * Collects the clients of every presentation of every element owned by the given component;
     * the cast needs a UComponent.
     */
    private List getClient(UModelElement modeElement) {
        List subElements = ((UComponent) modeElement).getAllOwnedElements();
        List childPresentations = new ArrayList();
        for (int i = 0; i < subElements.size(); i++) {
            childPresentations.addAll(((UModelElement) subElements.get(i)).getPresentations());
        }
        List clients = new ArrayList();
        for (int i = 0; i < childPresentations.size(); i++) {
            clients.addAll(((IJomtPresentation) childPresentations.get(i)).getClients());
        }
        return clients;
    }
    
    /**
     * Moves each child by delta and returns the connectors attached to child parts. Partners of a
     * moved classifier are recorded and skipped if they come later in the list, so a partner met
     * before its classifier is still moved.
     */
    protected List moveSubElements(Vec2d delta) {
        List partOrPortList = new ArrayList();
        List cons = new ArrayList();
        Iterator subElementsIter = getAllSubElements().iterator();
        while (subElementsIter.hasNext()) {
            IJomtPresentation subPres = (IJomtPresentation) subElementsIter.next();
            if (subPres instanceof IPartPresentation) {
                // Connectors are gathered before the partner skip, so skipped parts still
                // contribute theirs.
                addConnectors(cons, (IPartPresentation) subPres);
            }
            if (partOrPortList.contains(subPres)) {
                continue;
            }
            subPres.move(delta);
            if (subPres instanceof IClassifierPresentation) {
                IClassifierPresentation classifierPresentation = 
                    (IClassifierPresentation) subPres;
                partOrPortList.addAll(classifierPresentation.getPartner());        
            }
        }
        return cons;
    }
    
    /**
     * Adds connector clients of a part, and through recursion those of its ports, skipping any
     * connector already in the list.
     */
    private void addConnectors(List cons, ILabelPresentation labelPres) {
        Iterator clientsIter = labelPres.getClients().iterator();
        while (clientsIter.hasNext()) {
            IUPresentation client = (IUPresentation) clientsIter.next();
            if (client instanceof IPortPresentation) {
                addConnectors(cons, (IPortPresentation) client);
            }
            if (client instanceof IConnectorPresentation && !cons.contains(client)) {
                if (labelPres instanceof IPartPresentation) {
                    cons.add(client);
                } else if (labelPres instanceof IPortPresentation) {
                    cons.add(client);
                }
            }
        }
    }
    
    /**
     * Header height: top margin + stereotypes + gap + label + bottom margin, raised to at least 45
     * and to the child block height. Example: no stereotypes and a 14-high label gives 30, so 45.
     */
    public double getDefaultHeight() {
        if (notationType == NOTATION_CUSTOMIZED_ICON) {
            if (isValidCustomIcon()) {
                return getCustomIconHeight();
            }
        }
        double height = NAME_TOP_OFFSET + getStereotypesHeight() +
            LINE_OFFSET + getLabelHeight() + NAME_BOTTOM_OFFSET;
        height = Math.max(height, getMinHeight());
        height = Math.max(height, getInternalBodyBlockRect().getHeight());
        return Math.max(height, getMinHeight());
    }
    
    /**
     * 10 + the wider of stereotypes and label + the mark, raised to the minimum width and the
     * child block width. Example: label 60, stereotypes 40, mark 21 gives 91.
     */
    public double getDefaultWidth() {
        if (notationType == NOTATION_CUSTOMIZED_ICON) {
            if (isValidCustomIcon()) {
                return getCustomIconWidth();
            }
        }
        double width = Math.max(getStereotypesWidth(), getDefaultLabelWidth());
        width = 10 + width + getMarkWidth();
        width = Math.max(width, getMinWidth());
        width = Math.max(width, getInternalBodyBlockRect().getWidth());
        return Math.max(width, getMinWidth());
    }

    /**
     * Same as getDefaultWidth without the child block, so RectangleLayout gets only the header's
     * own minimum.
     */
    private double getContainerLabelMinWidth() {
        if (notationType == NOTATION_CUSTOMIZED_ICON) {
            if (isValidCustomIcon()) {
                return getCustomIconWidth();
            }
        }

        double width = Math.max(getStereotypesWidth(), getDefaultLabelWidth());
        width = 10 + width + getMarkWidth();
        width = Math.max(width, getMinWidth());
        return Math.max(width, getMinWidth());
    }

    /**
     * Header-only height floor for RectangleLayout, at least getMinHeight.
     */
    private double getContainerLabelMinHeight() {
        if (notationType == NOTATION_CUSTOMIZED_ICON) {
            if (isValidCustomIcon()) {
                return getCustomIconHeight();
            }
        }
        double height = NAME_TOP_OFFSET + getStereotypesHeight() +
            LINE_OFFSET + getLabelHeight() + NAME_BOTTOM_OFFSET;
        height = Math.max(height, getMinHeight());
        return height;
    }

    private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException {
        // Set before reading, so a value in the stream overrides it and a stream without the field
        // leaves 0.
        pathVisibility = 0;
        ois.defaultReadObject();
        // 旧形式で保存された子図形リストを親クラスへ移す
        if (!subElements.isEmpty()) {
            // Children saved in this class's own list are copied into the superclass list, and the
            // local list is cleared so it holds nothing after loading.
            super.subElements = ClassChecks.copyList(subElements);
            subElements.clear();
        }
    }

    /**
     * Only components, nodes, node instances and packages may contain a component.
     */
    public boolean isLegalParent(IJomtPresentation proposedParent) {
        if (proposedParent instanceof IComponentPresentation ||
            proposedParent instanceof INodePresentation ||
            proposedParent instanceof INodeInstancePresentation ||
            proposedParent instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }
    
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[Component,");
        b.append(super.toString());
        b.append("]");
        return b.toString();
    }
    
    /**
     * Checks the diagram link, then each child, then the superclass rules.
     */
    public void validate(JomtEntityStore store) {
        validateDiagram(store);
        validateSubElements(store);
        super.validate(store);
    }
    
    /**
     * The diagram must be in the store and must list this presentation back.
     */
    private void validateDiagram(JomtEntityStore store) {
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            if (!store.contains(diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!diagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }
    
    /**
     * Each child must be in the store and point back to this shape as its container. Classifiers
     * other than components and artifacts must also reside in this component.
     */
    private void validateSubElements(JomtEntityStore store) {
        Iterator subIterator = getAllSubElements().iterator();
        while (subIterator.hasNext()) {
            IJomtPresentation sub = (IJomtPresentation) subIterator.next();
            if (!store.contains(sub)) {
                entityErrorMsg(this, "subElement");
            }
            if (sub.getContainer() != this) {
                inverseErrorMsg(this, "subElement");
            }
            if (sub instanceof IClassifierPresentation &&
                !(sub instanceof IComponentPresentation) &&
                !(sub instanceof IArtifactPresentation)) {
                if (!hasElementResidence(sub.getModel(), (UComponent) getModel())) {
                    errorMsg(this, "Component and subClass should have element residence");
                }
            }
        }
    }
    
    /**
     * True when any residence of the element is among the component's resident elements; the
     * resident list is fetched again on each pass.
     */
    private boolean hasElementResidence(UModelElement modelElement, UComponent comp) {
        Iterator i = modelElement.getElementResidences().iterator();
        while (i.hasNext()) {
            Object residence = i.next();
            List subElements = comp.getAllResidentElements();
            if (subElements.contains(residence)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * ヘッダーの横幅を返します
     * @return ヘッダーの横幅
     */
    public double getDefaultHeaderWidth() {
        // Padding of 10 on each side of the wider of the stereotypes and the name, plus the mark
        // unless UML 1.4 notation is preferred. Example: name 60 gives 10+60+10+21=101.
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 0;
        }
        double name = FontUtils.measureWidth(getFont(), getLabel());
        double width = 10;
        width += Math.max(getStereotypesWidth(), name);
        width += 10;
        if (!AppContext.preferences.getBoolean("basic.show_with_uml14_notation")) {
            width += MARK_OFFSET;
        }
        return width;
    }
    
    public double getDefaultHeaderHeight() {
        // Measured before the custom-icon check, which then returns 0 regardless.
        double name = FontUtils.measureTextHeight(getFont(),
                                                  getLabel());
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 0;
        }
        double height = NAME_TOP_OFFSET;
        double stereo;
        // Stereotype height counts only when the model has stereotypes and they are shown;
        // otherwise the height of an empty line keeps the row.
        if (!model.getStereotypes().isEmpty() && getStereotypeVisibility()) {
            stereo = getStereotypesHeight();
        } else {
            stereo = FontUtils.measureTextHeight(getFont(), "");
        }
        height += stereo;
        height += LINE_OFFSET;
        height += name;
        height += NAME_BOTTOM_OFFSET;
        return height;
    }
    
    public double getMarkWidth() {
        // The mark space disappears when the UML 1.4 notation preference is on.
        return (AppContext.preferences.getBoolean("basic.show_with_uml14_notation")) ? 0 : MARK_OFFSET;
    }
    
    public double getLabelHeight() {
        // Inner multi-line labels wrap to the width left after the mark and 10 of padding.
        if (!isOuterLabel() && isAllowedMultiLineLabel() ) {
            return getMultiLineHeight(getFont(), getLabelForSize(), getWidth() - getMarkWidth() - 10);
        }
        return getSingleLineHeight(getFont(), getLabelForSize());
    }
    
    /**
     * この図形の最小高さを返します。
     * @return 最小高さ
     */
    public double getMinHeight() {
        // Fixed floor used by the default size, the header minima and the resize limits.
        return 45d;
    }

    /**
     * 指定したFeatureが表示対象かどうかを返します。
     * @param feature 判断したいFeature
     * @return 表示対象の場合true
     */
    public boolean isFeatureVisible(UFeature feature) {
        // No feature is ever shown in a component box.
        return false;
    }

    /**
     * 操作のすべての表示/非表示フラグを返します。
     * @return フラグ
     */
    public boolean getAllOperationVisibility() {
        // Operations are never reported as all visible.
        return false;
    }
}
