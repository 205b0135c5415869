/*
 * Models a UML component instance as a diagram rectangle that can hold other presentations as sub
 * elements. The subElements list ties most methods together: storeState and restoreState move it
 * through a Hashtable, move shifts every child with the parent, remove deletes the children first,
 * and getInternalBodyBlockRect turns their bounding box plus margins into the area the outline
 * must cover. resize runs getResizeRect, the center-preserving minimums, keepCenter,
 * adjustAttachedClients and resizeContainer in that order. The getMaxResize and getMinResize
 * methods bound edge dragging by the container's edges on one side and the children's box on the
 * other, while the default size grows from stereotype, label and mark widths unless a custom icon
 * size applies.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.ClassifierNames;

public class ComponentInstancePresentation extends InstancePresentation implements IComponentInstancePresentation {

    /**
     * シリアルバージョン.
     */
    static final long serialVersionUID = -8653720074283378748L;

    /**
     * 縦方向の余白（文字行の上面）
     */
    public static final double NAME_TOP_OFFSET = 8.0;
    
    /**
     * 縦方向の余白（文字行の底面）
     */
    public static final double NAME_BOTTOM_OFFSET = 8.0;
    
    /**
     * 横方向の余白（文字行の右面）
     */
    public static final double NAME_BB_OFFSET = 4.0;
    
    /**
     * 横方向の余白（文字行の左面）
     */
    public static final double NAME_BT_OFFSET = 4.0;
    
    /**
     * 文字行間スペース
     */
    public static final double LINE_OFFSET = 0.0;
    
    /**
     * 固有値ステレオタイプの余白（縦）
     */
    public static final double STEREO_OFFSET = 0.0;

    /**
     * マーク余白（横方向）
     */
    public static final double MARK_OFFSET = 21.0;

    
    /**
     * 配置可能範囲 縦オフセット
     */
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0;
    
    /**
     * 配置可能範囲 横オフセット
     */
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0;

    /**
     * 要素参照を保持するリスト。
     */
    protected List subElements = new ArrayList(0);

    /**
     * 引数の要素がこの表記法でモデリング可能であればtrue。
     */
    public boolean isValidModel(UModelElement target) {
        // Only UComponentInstance models are accepted; a null target fails the instanceof test and
        // yields false.
        if (target instanceof UComponentInstance) {
            return true;
        }
        return false;
    }

    /**
     * ラベルを返す。
     */
    public String getLabel() {
        // Starts empty, so when the name is hidden but the type is shown the result begins with
        // the separator, for example " : Server".
        String str = "";

        if (getInstanceNameVisibility()) {
            str = getName();
        }

        if (getInstanceTypeVisibility()) {
            UComponentInstance cinst = (UComponentInstance) getModel();
            if (cinst != null) {
                List classifiers = cinst.getAllClassifiers();
                // With no classifiers the label is just the name part, or empty if the name is
                // hidden too.
                if (classifiers == null || classifiers.size() == 0) {
                    return str;
                }
                Object classifier = classifiers.get(0);
                // Only the first classifier is looked at, and it must be a UComponent; any other
                // kind leaves the type part off.
                if (classifier == null || !(classifier instanceof UComponent)) {
                    return str;
                }

                // For a name "c1" whose first classifier is a component named "Server" this gives
                // "c1 : Server".
                str += " : " + ClassifierNames.getName(cinst.getAllClassifiers().get(0));
            }
        }

        return str;
    }

    /**
     * DBテストケース用のラベル
     */
    public String getLabelForDBTest() {
    	// Returns the inherited label field as stored, not the string that getLabel builds from
    	// the visibility flags.
    	return this.label;
    }
    
    /**
     * 要素名の長さを返す。
     */
    public double getNameWidth() {
        // Measured from the computed label in the current font, so the width changes when the name
        // or type visibility changes.
        return FontUtils.measureWidth(getFont(), getLabel());
    }

    /**
     * 矩形の最小幅。
     */
    public double getMinWidth() {
        // Fixed floor used by getDefaultWidth, getContainerLabelMinWidth and the left and right
        // getMinResize methods.
        return 80.0;
    }

    /**
     * 矩形の最小高さ。
     */
    public double getMinHeight() {
        // Fixed floor used by getDefaultHeight, getContainerLabelMinHeight and the up and down
        // getMinResize methods when there are no children.
        return 45.0; 
    }

    /**
     * 引数のハッシュテーブルからこのインスタンスへ状態を復元する。
     */
    public void restoreState(Hashtable h) {
        // Marks this observable as changed so that a later notifyObservers call reaches the
        // observers.
        setChanged();

        Object none = null;

        // If the table has no "subElements" entry, the current list is kept as it is.
        Object obj = h.get("subElements");
        if (obj != null) {
            this.subElements = ClassChecks.copyList((List) obj);
        }

        // The sub element list is restored before the inherited state.
        super.restoreState(h);
    }

    /**
     * このインスタンスが持つ状態を引数のハッシュテーブルに書き込む。
     */
    public void storeState(Hashtable h) {
        // A null list writes no entry, so a later restoreState from this table keeps whatever list
        // that instance already holds.
        if (this.subElements != null) {
            h.put("subElements", ClassChecks.copyList(this.subElements));
        }
        super.storeState(h);
    }

    /**
     * 引数で指定された Observable の通知に対するリアクションを実行する。
     */
    public void update(Observable o, Object arg) {
        // Only a valid presentation reacts. The inherited update is passed null in place of the
        // notification argument, and observers are then notified with null as well.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * 内包する要素のリストを返す。
     */
    public List getAllSubElements() {
        // Returns the live list, so changes a caller makes to it change this presentation's
        // children directly.
        return this.subElements;
    }

    /**
     * 内包する要素を追加する。
     */
    public void addSubElement(IJomtPresentation element) {
        // Adds without a duplicate check and without resizing, unlike removeSubElement.
        setChanged();
        this.subElements.add(element);
    }

    /**
     * 内包する要素を削除する。
     */
    public void removeSubElement(IJomtPresentation element) {
        setChanged();
        // ArrayList.remove drops only the first matching entry, and does nothing if the element is
        // absent.
        this.subElements.remove(element);
        // With auto-resize on, the outline is recomputed so it can shrink to fit the remaining
        // children.
        if (getAutoResize()) {
        	resize();
        }
    }

    /**
     * 内包する要素をすべて削除する。
     */
    public void removeAllSubElements() {
        // Clears the children without resizing the outline.
        setChanged();
        this.subElements.clear();
    }

    /**
     * @param result ネストする要素を格納する配列。空であってもインスタンスが必要。
     * このクラスが内包するクラスのリストを返す。
     * 内部でこのクラスの内部クラスがネストしている場合、その内部クラスのメンバも返す。
     */
    public List getAllSubSubElements(List result) {
        // Direct children are appended first. Then each child that is a classifier, instance or
        // component presentation appends its own descendants, so the result lists this level
        // before the nested levels below each child. The caller must pass a non-null list.
        result.addAll(this.subElements);

        for (Iterator it = subElements.iterator(); it.hasNext();) {
            IJomtPresentation target = (IJomtPresentation) it.next();
            if (target instanceof IClassifierPresentation) {
                // The list returned by the child replaces result, so later children append to
                // whatever it handed back.
                result = ((IClassifierPresentation) target).getAllSubSubElements(result);
            } else if (target instanceof IInstancePresentation) {
                result = ((IInstancePresentation) target).getAllSubSubElements(result);
            } else if (target instanceof IComponentPresentation) {
                result = ((IComponentPresentation) target).getAllSubSubElements(result);
            }
        }

        return result;
    }

    /**
     * サイズを変える。内包する要素が存在する場合、その要素を包括するサイズに再設定する。
     */
    public void resize() {
    	// suppressResize turns the whole method into a no-op.
    	if (suppressResize) {
    		return;
    	}
    	
        // A presentation with no model is not resized.
        if (getModel() == null) {
            return;
        }

        // The rectangle from before any change is needed later by keepCenter and
        // adjustAttachedClients to work out the center and how far attached clients move.
        Rectangle2d oldRect = getRect();
        
        boolean mustPreserveCenter = preserveGeometricCenterOnResize();
        
        // Width is set before the height is read. getResizeRect's height goes through
        // getDefaultHeight and getLabelHeight, and a multi-line label wraps to the current width,
        // so the height has to be computed against the new width.
        double w = getResizeRect().getWidth();
        setWidth(w);
        
        double h = getResizeRect().getHeight();
        // When the center is kept, each side needs room for the children's farthest reach from the
        // old center. Otherwise the centered outline could cut off the box on the far side. A zero
        // result means there are no children and adds no constraint.
        if (mustPreserveCenter) {
            double requiredWOutsideContainingInner = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldRect);
            double requiredHOutsideContainingInner = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldRect);
            if (requiredWOutsideContainingInner > 0) {
            	w = Math.max(w, requiredWOutsideContainingInner);
            }
            if (requiredHOutsideContainingInner > 0) {
            	h = Math.max(h, requiredHOutsideContainingInner);
            }
        }
        setSize(w, h);
        
        // Without center preservation the top-left corner snaps to the resize rectangle's corner,
        // so the outline also grows leftward or upward when children stick out past it.
        if (!mustPreserveCenter) {
        	/* アウトライン外に内包レイヤーがはみ出た時、
             * 当該ノード表示要素の左上位置を内包レイヤーに接する位置へ自動移動 */
        	setLocation(getDefaultLocation());	
        }
        // keepCenter picks between the inherited behavior and the center-preserving location.
        keepCenter(oldRect);
        // Connected clients are adjusted from the old rectangle to the final one, after location
        // and size are both settled.
        adjustAttachedClients(oldRect, getRect());

        // The container is resized last, so it sees this element's final bounds.
        resizeContainer();
    }

    /**
     * リサイズ時に、
     * keepCenterを適用するかどうかを判定
     */
    private boolean preserveGeometricCenterOnResize() {
        // The center is kept when this presentation asks for it, or when auto-resize is on and the
        // diagram view says its diagram keeps centers.
        return this.shouldKeepCenter() || (this.getAutoResize() && DiagramView.keepsCenter(this.getDiagram()));
    }

    /**
     * Returns twice the larger horizontal distance from the old center to either side of the
     * children's box. Example: center x 100 and a box from 40 to 130 give reaches of 60 and 30, so
     * 120. An empty box returns 0.
     */
    private double minOuterWidthToContainInnerUnionWhenCenterPreserved(Rectangle2d oldOuterRect) {
    	Rectangle2d bounds = getInternalBodyBlockRect();
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return 0;
        }
    	Rectangle2d innerUnionRect =
        	new Rectangle2d(
        			bounds.getX(),
                    bounds.getY(),
                    bounds.getWidth(),
                    bounds.getHeight());
        // The two distances are measured to the left and right edges of the box; either one can be
        // negative when the box lies wholly on one side of the center.
        double centerX = oldOuterRect.getCenterX();
        double topBlankW = centerX - innerUnionRect.getMinX();
        double bottomBlankW = innerUnionRect.getMaxX() - centerX;
        return Math.max(2 * topBlankW,  2 * bottomBlankW);
    }

    /**
     * The vertical counterpart of the width calculation. Example: center y 80 and a box from 20 to
     * 110 give reaches of 60 and 30, so 120. An empty box returns 0.
     */
    private double minOuterHeightToContainInnerUnionWhenCenterPreserved(Rectangle2d oldRect) {
    	Rectangle2d bounds = getInternalBodyBlockRect();
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return 0;
        }
    	Rectangle2d innerUnionRect =
        	new Rectangle2d(
        			bounds.getX(),
                    bounds.getY(),
                    bounds.getWidth(),
                    bounds.getHeight());
        double centerY = oldRect.getCenterY();
        double topBlankH = centerY - innerUnionRect.getMinY();
        double bottomBlankH = innerUnionRect.getMaxY() -centerY ;
        return Math.max(2 * topBlankH, 2 * bottomBlankH);
    }
    
    
    /**
     * The top-left corner of getResizeRect, which resize moves to when the center is not
     * preserved.
     */
    public Pnt2d getDefaultLocation() {
		Rectangle2d br = getResizeRect();
	    return new Pnt2d(br.getX(), br.getY());
	}
    
    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation#keepCenter(Rectangle2d)
     */
    public void keepCenter(Rectangle2d oldRect) {
        // Falls back to the inherited behavior when the center is not preserved.
        if (!preserveGeometricCenterOnResize()) {
            super.keepCenter(oldRect);
            return;
        }
        
        // A zero-width or zero-height old rectangle gives no usable center, so the location set so
        // far stays.
        if (oldRect.getWidth() == 0 || oldRect.getHeight() == 0) {
            return;
        }
        // Writes the location field from getKeepCenterLocation(oldRect), after the new size has
        // already been set.
        location = getKeepCenterLocation(oldRect);
    }
    
    /**
     * リサイズ後の幅を返す。
     * このクラスが内包するクラスのリストが存在する場合、
     * その包括範囲+αの幅を返す。
     * @return リサイズ後の幅
     */
    public double getResizeWidth() {
        // Recomputes the full resize rectangle on each call and keeps only its width.
        return this.getResizeRect().getWidth();
    }

    /**
     * リサイズ後の高さを返す。
     * このクラスが内包するクラスのリストが存在する場合、その包括範囲+αの高さを返す。
     * @return リサイズ後の高さ
     */
    public double getResizeHeight() {
        // Recomputes the full resize rectangle on each call and keeps only its height.
        return this.getResizeRect().getHeight();
    }

    /**
     * リサイズ後の矩形を返す。
     * このクラスが内包するクラスのリストが存在する場合、その包括範囲+αの矩形を返す。
     * @return リサイズ後の矩形
     */
    public Rectangle2d getResizeRect() {
        // The children's box is read first; its width of zero is used below to mean there are no
        // children.
        Rectangle2d rect = this.getInternalBodyBlockRect();
        Pnt2d thisLocation = this.getLocation();
        // Starting size: with auto-resize it is the default size; without it, the current width is
        // kept and the height is at least the default height.
        double newWidth = this.getAutoResize() ? this.getDefaultWidth() : this.getWidth();
        double newHeight = this.getAutoResize() ? this.getDefaultHeight() : Math.max(this.getDefaultHeight(), this.getHeight());

        // No children. A custom icon keeps its current size unless auto-resize is on. A plain
        // rectangle without auto-resize is at least the default size. A plain rectangle with
        // auto-resize keeps the default size from above. In every case the rectangle stays at the
        // current location.
        if (rect.getWidth() == 0) {
            if (this.isCustomIconDisp()) {
                newWidth = this.getAutoResize() ? this.getDefaultWidth() : this.getWidth();
                newHeight = this.getAutoResize() ? this.getDefaultHeight() : this.getHeight();
            } else if (!this.getAutoResize()) {
                newWidth = Math.max(this.getDefaultWidth(), this.getWidth());
                newHeight = Math.max(this.getDefaultHeight(), this.getHeight());
            }
            // The rectangle returned by getInternalBodyBlockRect is reused and overwritten here.
            rect.setBounds(thisLocation.x, thisLocation.y, newWidth, newHeight);
            return rect;
        }

        // Auto-resize with children: the outline is fitted to the children's box instead of the
        // current size.
        if (this.getAutoResize()) {
            double minX = rect.getX();
            double minY = rect.getY();
            double maxX = rect.getX() + rect.getWidth();
            double maxY = rect.getY() + rect.getHeight();
            
            // When the center is kept, the rectangle starts at the box's top-left and takes the
            // larger of box and default size in each direction. Example: a 90x60 box with a
            // default of 80x45 gives 90x60.
            if (this.shouldKeepCenter()) {
            	/*
            	 * Autoresize の時、ノード表示要素のセンターを変えない場合は
            	 * 内包範囲の左上を基点に、内包範囲と既定サイズの大きい方で矩形を設定する。
                 */
            	rect.setBounds(minX, minY, Math.max((maxX - minX), newWidth), Math
                        .max((maxY - minY), newHeight));
            } else {
                // Otherwise RectangleLayout places a rectangle from the current outer bounds, the
                // children's box and the label's minimum size, writing into midRect. That result
                // is then raised to at least the default size.
                Rectangle2d midRect = new Rectangle2d();
                RectangleLayout.layout(
                        thisLocation.x, thisLocation.y, thisLocation.x
                        + this.getWidth(), thisLocation.y
                        + this.getHeight(), minX, minY, maxX, maxY,
                        this.getContainerLabelMinWidth(), this
                        .getContainerLabelMinHeight(), midRect);
                double width = Math.max(midRect.getWidth(), newWidth);
                double height = Math.max(midRect.getHeight(), newHeight);
                rect.setBounds(midRect.getX(), midRect.getY(), width,
                        height);
            }
        } else {
            // Without auto-resize the result is the union of the current rectangle and the
            // children's box, at least the default size. Example: location (0,0) at 100x50 with a
            // box at (-10,20) of 80x60 gives minX -10, minY 0, maxX 100 and maxY 80, so (-10,0) at
            // 110x80.
            double minX = Math.min(thisLocation.x, rect.getX());
            double minY = Math.min(thisLocation.y, rect.getY());
            double maxX = Math.max(thisLocation.x + this.getWidth(), rect
                    .getX()
                    + rect.getWidth());
            double maxY = Math.max(thisLocation.y + this.getHeight(), rect
                    .getY()
                    + rect.getHeight());
            rect.setBounds(minX, minY, Math.max((maxX - minX), this
                    .getDefaultWidth()), Math.max((maxY - minY), this
                    .getDefaultHeight()));
        }

        return rect;
    }

    /**
     * 内包する要素の範囲の矩形を返す。
     */
    public Rectangle2d getInternalBodyBlockRect() {
        Rectangle2d rect = new Rectangle2d();
        // When there are no children, an unset Rectangle2d is returned. getResizeRect treats a
        // zero width from this method as "no contents".
        if (this.subElements.size() == 0) {
            return rect;
        }

        // Starting min values at positive infinity and max values at negative infinity lets the
        // first child set all four corners.
        double[] r = { 
        		Double.POSITIVE_INFINITY, 
				Double.POSITIVE_INFINITY, 
				Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY 
			};
        // Each sub element is read as an IRectPresentation for its location and size; getCorner
        // widens the array in place.
        for (int i = 0; i < this.subElements.size(); i++) {
            r = this.getCorner((IRectPresentation) this.subElements.get(i),
                    r);
        }
        
        double minX = r[0];
        double minY = r[1];
        double maxX = r[2];
        double maxY = r[3];
        // A 15 unit margin is added on the left, and the same margin on the right and bottom
        // below.
        double adjustedMinX = minX - INTERNAL_BLOCK_HORIZON_OFFSET;
        // The top margin leaves room for the header: 4, then the stereotypes, the label, 4 more
        // and 15. Example: stereotypes 12 and label 14 with children starting at y 100 give 100 -
        // 49 = 51. The label height depends on the current width when labels wrap.
        double adjustedMinY = 
        	minY - 
        	(4 
        			+ this.getStereotypesHeight() 
        			+ this.getLabelHeight() 
        			+ 4 
        			+ INTERNAL_BLOCK_VERTICAL_OFFSET);
        rect.setBounds(
                adjustedMinX,
                adjustedMinY,
                (maxX + INTERNAL_BLOCK_HORIZON_OFFSET) - adjustedMinX,
                (maxY + INTERNAL_BLOCK_VERTICAL_OFFSET) - adjustedMinY);
        return rect;
    }

    /**
     * presentation内の指定された矩形のコーナーの値を設定する。
     * 
     * @param presentation
     *            リサイズ後の矩形のコーナーを取得する表現
     * @param corner
     *            presentationの矩形の最小、最大座標が含まれる配列
     * @return 指定された矩形の最小、最大座標が含まれる配列
     */
    private double[] getCorner(IRectPresentation presentation, double[] corner) {
        // Each bound moves only outward, so after every child has been checked the array holds the
        // union of their rectangles. The same array object is returned.
        Pnt2d location = presentation.getLocation();
        double minX = corner[0];
        double minY = corner[1];
        double maxX = corner[2];
        double maxY = corner[3];
        if (location.x < minX) {
            corner[0] = location.x;
        }
        if (location.x + presentation.getWidth() > maxX) {
            corner[2] = location.x + presentation.getWidth();
        }
        if (location.y < minY) {
            corner[1] = location.y;
        }
        if (location.y + presentation.getHeight() > maxY) {
            corner[3] = location.y + presentation.getHeight();
        }

        return corner;
    }

    /**
     * コンテナに接した時のこれ以上リサイズできない幅を返す。 ただし、コンテナが無い場合は MAX_VALUE となるので
     * Math.min などの大小比較の関数を使用する際は注意が必要。
     * 
     * @return コンテナに接した時のこれ以上リサイズできない幅
     */
    public double getMaxResizeRightWidth() {
        // MAX_VALUE stands for no limit when there is no container.
        double retVal = Double.MAX_VALUE;
        if (this.container != null) {
            double containerRight = 0.0;
            // In a subsystem container the limit comes from the internal block of the compartment
            // that holds this element: the specification elements if it is listed among them,
            // otherwise the realization elements.
            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation containerSub = (ISubsystemPresentation) this.container;
                Rectangle2d rect = null;
                List elements = null;
                elements = containerSub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    rect = containerSub.getInternalBlockRect(elements);
                } else {
                    rect = containerSub.getInternalBlockRect(containerSub
                            .getAllRealizationElements());
                }
                containerRight = rect.getX() + rect.getWidth();
            } else {
                containerRight = this.container.getMinX()
                        + this.container.getWidth();
            }
            // Distance from this element's left edge to the container's right edge, less the 15
            // unit margin. Example: container right 300 and this left 120 give 165.
            retVal = containerRight - this.getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;

        }

        return retVal;
    }

    /**
     * コンテナに接した時のこれ以上リサイズできない高さを返す。 ただし、コンテナが無い場合は MAX_VALUE となるので
     * Math.min などの大小比較の関数を使用する際は注意が必要。
     * 
     * @return コンテナに接した時のこれ以上リサイズできない高さ
     */
    public double getMaxResizeDownHeight() {
        double retVal = Double.MAX_VALUE;
        if (this.container != null) {
            double containerDown = 0.0;
            // Unlike the other three limits, this one has no subsystem case and always uses the
            // container's own bottom edge.
            containerDown = this.container.getLocation().getY()
                    + this.container.getHeight();
            // Example: container bottom 400 and this top 150 give 400 - 150 - 15 = 235.
            retVal = containerDown - this.getLocation().getY() - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }

        return retVal;
    }

    /**
     * コンテナに接した時のこれ以上リサイズできない幅を返す。 ただし、コンテナが無い場合は MAX_VALUE となるので
     * Math.min などの大小比較の関数を使用する際は注意が必要。
     * 
     * @return コンテナに接した時のこれ以上リサイズできない幅
     */
    public double getMaxResizeLeftWidth() {
        // MAX_VALUE stands for no limit when there is no container.
        double retVal = Double.MAX_VALUE;
        if (this.container != null) {
            double containerLeft = 0.0;

            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation containerSub = (ISubsystemPresentation) this.container;
                Rectangle2d rect = null;
                List elements = null;
                elements = containerSub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    rect = containerSub.getInternalBlockRect(elements);
                } else {
                    rect = containerSub.getInternalBlockRect(containerSub
                            .getAllRealizationElements());
                }
                containerLeft = rect.getX();
            } else {
                containerLeft = this.container.getMinX();
            }
            // With the right edge fixed, the width may grow until the left edge is 15 units inside
            // the container's left edge. Example: right edge 260 and container left 20 give 225.
            retVal = this.getMinX() + this.getWidth() - containerLeft - INTERNAL_BLOCK_HORIZON_OFFSET;
        }

        return retVal;
    }

    /**
     * コンテナに接した時のこれ以上リサイズできない高さを返す。 ただし、コンテナが無い場合は MAX_VALUE となるので
     * Math.min などの大小比較の関数を使用する際は注意が必要。
     * 
     * @return コンテナに接した時のこれ以上リサイズできない高さ
     */
    public double getMaxResizeUpHeight() {
        // MAX_VALUE stands for no limit when there is no container.
        double retVal = Double.MAX_VALUE;
        if (this.container != null) {
            double containerUp = 0.0;
            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation containerSub = (ISubsystemPresentation) this.container;
                Rectangle2d rect = null;
                List elements = null;

                elements = containerSub.getAllSpecificationElements();
                if (elements.contains(this)) {
                    rect = containerSub.getInternalBlockRect(elements);
                } else {
                    rect = containerSub.getInternalBlockRect(containerSub
                            .getAllRealizationElements());
                }
                containerUp = rect.getY();
            } else {
                containerUp = this.container.getMinY();
            }

            // With the bottom edge fixed, the height may grow until the top edge is 15 units
            // inside the container's top edge.
            retVal = this.getMinY() + this.getHeight() - containerUp - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }

        return retVal;
    }

    /**
     * 自身の子要素のサイズと自身が必要とするサイズを比較して縦横それぞれのサイズの大きい方を返す。
     * 
     * @return 自身がこれ以上縮めることができない幅
     */
    public double getMinResizeLeftWidth() {
        // A custom icon with no children can shrink to 20.
        if (isCustomIconDisp() && this.subElements.isEmpty()) {
            return 20.0;
        }

        // The floor is the minimum width or the stereotype width plus 20 and the mark width,
        // whichever is larger.
        double retVal = Math.max(this.getMinWidth(), this
                .getStereotypesWidth()
                + 20.0 + this.getMarkWidth());
        if (!this.subElements.isEmpty()) {
            Rectangle2d minRect = this.getInternalBodyBlockRect();
            // Dragging the left edge keeps the right edge fixed, so the width must still reach the
            // children box's left side. Example: location x 50, width 200 and box x 70 give 180.
            double minWidth = this.getLocation().x + this.getWidth()
                    - minRect.getX(); /*
                                       * 内部クラスを内包するのに必要な最小の幅
                                       */
            retVal = Math.max(retVal, minWidth);
        }

        return retVal;
    }

    /**
     * 自身の子要素のサイズと自身が必要とするサイズを比較して縦横それぞれのサイズの大きい方を返す。
     * 
     * @return 自身がこれ以上縮めることができない高さ
     */
    public double getMinResizeUpHeight() {
        if (isCustomIconDisp() && this.subElements.isEmpty()) {
            return 20.0;
        }

        // With children, the floor is the default height or the distance from the box's top to the
        // fixed bottom edge, whichever is larger. Without children it is the 45 unit minimum
        // height.
        double retVal = 0.0;
        if (!this.subElements.isEmpty()) {
            Rectangle2d minRect = this.getInternalBodyBlockRect();
            double minHeight = this.getLocation().y + this.getHeight()
                    - minRect.getY(); /*
                                       * 内部クラスを内包するのに必要な最小の高さ
                                       */
            retVal = Math.max(this.getDefaultHeight(), minHeight);
        } else {
            retVal = this.getMinHeight();
        }

        return retVal;
    }

    /**
     * 自身の子要素のサイズと自身が必要とするサイズを比較して縦横それぞれのサイズの大きい方を返す。
     * 
     * @return 自身がこれ以上縮めることができない幅
     */
    public double getMinResizeRightWidth() {
        // A custom icon with no children can shrink to 20.
        if (isCustomIconDisp() && this.subElements.isEmpty()) {
            return 20.0;
        }

        double retVal = Math.max(this.getMinWidth(), this
                .getStereotypesWidth()
                + 20.0 + this.getMarkWidth());
        if (!this.subElements.isEmpty()) {
            Rectangle2d minRect = this.getInternalBodyBlockRect();
            // Dragging the right edge keeps the left edge fixed, so the width must reach the
            // children box's right side. Example: location x 50 and a box from 40 of width 300
            // give 290.
            double minWidth = minRect.getX() + minRect.getWidth()
                    - this.getLocation().x; /*
                                             * * 内部クラスを内包するのに必要な最小の幅
                                             */
            retVal = Math.max(retVal, minWidth);
        }

        return retVal;
    }

    /**
     * 自身の子要素のサイズと自身が必要とするサイズを比較して縦横それぞれのサイズの大きい方を返す。
     * 
     * @return 自身がこれ以上縮めることができない高さ
     */
    public double getMinResizeDownHeight() {
        if (isCustomIconDisp() && this.subElements.isEmpty()) {
            return 20.0;
        }

        // With children, the floor is the default height or the distance from the fixed top edge
        // to the box's bottom, whichever is larger. Without children it is the minimum height.
        double retVal = 0.0;
        if (!this.subElements.isEmpty()) {
            Rectangle2d minRect = this.getInternalBodyBlockRect();
            double minHeight = minRect.getY() + minRect.getHeight()
                    - this.getLocation().y; /*
                                             * * 内部クラスを内包するのに必要な最小の高さ
                                             */
            retVal = Math.max(this.getDefaultHeight(), minHeight);
        } else {
            retVal = this.getMinHeight();
        }

        return retVal;
    }
    
    /*
	 * (非 Javadoc)
	 * 
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#setDepth(int)
	 */
	public void setDepth(int depth) {
        // Observers are notified of the new depth before updateSubElementDepth updates the
        // children.
        super.setDepth(depth);
        notifyObservers(null);
        updateSubElementDepth();
	}

    /**
     * 移動する。
     * 
     * @param offset
     *            現在の座標からのオフセット
     */
    public void move(Vec2d offset) {
        // Children get the same offset so their positions relative to this outline stay the same.
        // A child that holds elements of its own moves them in turn through its own move.
        super.move(offset);

        for (Iterator iter = this.subElements.iterator(); iter.hasNext();) {
            IJomtPresentation n = (IJomtPresentation) iter.next();
            n.move(offset);
        }
    }

    public double getDefaultHeight() {
        // A displayed custom icon replaces all computed heights with the icon's height.
        if (isCustomIconDisp()) {
            return getCustomIconHeight();
        }
        // The largest of the header height, the minimum height and the children box height.
        // Example: header 8 + 12 + 0 + 14 + 8 = 42, minimum 45 and no children give 45.
        return Math.max(Math.max(Math.max(NAME_TOP_OFFSET + this
                .getStereotypesHeight()
                + STEREO_OFFSET + this.getLabelHeight() + NAME_BOTTOM_OFFSET, this
                .getMinHeight()), this.getInternalBodyBlockRect()
                .getHeight()), this.getMinHeight());
    }

    public double getDefaultWidth() {
        // A displayed custom icon replaces all computed widths with the icon's width.
        if (isCustomIconDisp()) {
            return getCustomIconWidth();
        }
        double stereo = getStereotypesWidth();
        double label = 0;
        label = this.getDefaultLabelWidth();
        // Padding of 10 on each side of the wider of stereotype and label, plus the mark width,
        // then raised to the minimum width and the children box width. Example: label 70,
        // stereotype 40 and mark 21 give 111.
        return Math.max(Math.max(Math.max(10.0 + Math.max(stereo,
                label) + 10.0 + this.getMarkWidth(), this
                .getMinWidth()), this.getInternalBodyBlockRect().getWidth()), this
                .getMinWidth());
    }

    /**
     * コンテナにマージンのみの矩形のリサイズができない幅を返す。
     * @return コンテナにマージンのみの矩形のリサイズができない幅
     */
    private double getContainerLabelMinWidth() {
        // The default width without the children's box, passed to RectangleLayout as the label's
        // minimum width.
        if (isCustomIconDisp()) {
            return getCustomIconWidth();
        }
        return Math.max(Math.max(10.0
                + Math.max(this.getStereotypesWidth(), this
                        .getDefaultLabelWidth()) + 10.0
                + this.getMarkWidth(), this.getMinWidth()), this
                .getMinWidth());
    }

    /**
     * コンテナにマージンのみの矩形のリサイズができない高さを返す。
     * @return コンテナにマージンのみの矩形のリサイズができない高さ
     */
    private double getContainerLabelMinHeight() {
        if (isCustomIconDisp()) {
            return getCustomIconHeight();
        }
        // The header height raised to the minimum height, passed to RectangleLayout as the label's
        // minimum height.
        return Math.max(NAME_TOP_OFFSET + this.getStereotypesHeight()
                + STEREO_OFFSET + this.getLabelHeight() + NAME_BOTTOM_OFFSET, this
                .getMinHeight());
    }

	/**
	 * このインスタンスの複製を生成して返す。
	 */
	public Object clone() {
        // The copy gets a fresh empty list, so it shares no children with the original and starts
        // with none.
        ComponentInstancePresentation obj = (ComponentInstancePresentation) super.clone();

        // 浅いコピーのため内包要素のリストは新しく作り直す
        obj.subElements = new ArrayList();

        return obj;
    }

    /**
     * 引数のストリームをデシリアライズする。
     * 
     * @param in
     *            ストリーム（デシリアイズする） @ ClassNotFoundExceptions ストリームデシリアライズ時に クラスが見
     *            つからない場合に発生する @ IOExceptions ストリーム読み込み時に 不具合が発生した場合に発生する
     */
    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        // If the stream leaves subElements null, an empty list is installed so size, iteration and
        // add calls never meet null.
        in.defaultReadObject();

        if (this.subElements == null) {
            this.subElements = new ArrayList();
        }
    }

    /**
     * 引数に指定された親モデルが自身に対する潜在的なモデル的な親(contrainer)の型となりえるかを返す。 自身に包含可能な表現の型を返す。
     * 
     * @param parent
     *            親子関係を設定しようとするモデル表現
     * @return 引数に指定されたモデルがモデル的な親子関係となる場合は true 、それ以外は false を返す。
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // A component instance may sit inside another component instance, a node or a node
        // instance; any other parent, including null, is refused.
        if (parent instanceof IComponentInstancePresentation
                || parent instanceof INodePresentation
                || parent instanceof INodeInstancePresentation) {
            return true;
        }
        return false;
    }

    /**
     * このノード表現を削除する。サブエレメントが存在する場合も一緒に削除する。
     */
    public void remove() {
        // 親から削除される前にサブ要素をすべて削除
        Object[] objs = this.getAllSubElements().toArray();
        // Loops over an array copy so the loop is not disturbed if a child's removal changes
        // subElements; the children go before this element itself.
        for (int i = 0; i < objs.length; i++) {
            ((IJomtPresentation) objs[i]).remove();
        }

        // 自身を削除する
        super.remove();
    }
    
	public String toString() {
		// Wraps the inherited description as "[ComponentInstance,...]".
		StringBuilder sb = new StringBuilder();
		sb.append("[ComponentInstance,");
		sb.append(super.toString());
		sb.append("]");
		return sb.toString();
	}

    public void validate(JomtEntityStore space) {
        // Checks the diagram link, then every sub element, then the inherited checks.
        this.validateDiagram(space);
        this.validateSubElements(space);

        super.validate(space);
    }

    private void validateDiagram(JomtEntityStore space) {
        UDiagram diagram = this.getDiagram();
        // A null diagram is not checked. Otherwise the diagram must be in the store, and it must
        // list this presentation; each failure is reported separately.
        if (diagram != null) {
            if (!space.contains(diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!(diagram.getPresentations().contains(this))) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }
    
    private void validateSubElements(JomtEntityStore space) {
        for (Iterator i = getAllSubElements().iterator(); i.hasNext();) {
            IJomtPresentation pe = (IJomtPresentation) i.next();
            // Each child must be in the store and must name this presentation as its container, so
            // one child can report both errors.
            if (!space.contains(pe)) {
                entityErrorMsg(this, "subElement");
            }
            if (pe.getContainer() != this) {
                inverseErrorMsg(this, "subElement");
            }
        }
    }
    
    public double getDefaultHeaderWidth() {
        // A custom icon contributes no header width.
        if (isCustomIconDisp()) {
            return 0;
        }
        double labelWidth = 0;
        // Measures getLabel in the font directly, unlike getDefaultWidth, which goes through
        // getDefaultLabelWidth.
        labelWidth = FontUtils.measureWidth(getFont(), getLabel());
        double stereo = getStereotypesWidth();
        double indent = 10.0 + Math.max(stereo, labelWidth) + 10.0;
        // The mark space is added only when the UML 1.4 notation preference is off, the same rule
        // getMarkWidth uses. Example: label 60 and stereotype 40 give 80, plus 21 = 101.
        if (!AppContext.preferences.getBoolean("basic.show_with_uml14_notation")) {
            indent += MARK_OFFSET;
        }
        return indent;
    }

    public double getDefaultHeaderHeight() {
        if (isCustomIconDisp()) {
            return 0;
        }
        // Uses measured text height for the label, not getLabelHeight, so line wrapping is not
        // considered here.
        double labelHeight = FontUtils.measureTextHeight(getFont(), getLabel());
        return NAME_TOP_OFFSET
                + this.getStereotypesHeight() + STEREO_OFFSET + labelHeight + NAME_BOTTOM_OFFSET;
    }
    
    public double getMarkWidth(){
        // Reserves 21 units for the mark when the UML 1.4 notation preference is off, and nothing
        // when it is on.
        boolean showsUML14Mark = AppContext.preferences.getBoolean("basic.show_with_uml14_notation");
        if (!showsUML14Mark) {
            return MARK_OFFSET;
        }
        return 0.0;
    }
    
    /**
     * ラベルの高さを取得する。
     * <pre>
     * ＜戻り値＞
     *   double:ラベルの高さ
     * </pre>
     */
    public double getLabelHeight(){
        // Outer labels and labels that may not wrap take one line's height. Otherwise the text
        // wraps to the width minus the mark and 10; for example width 120 with mark 21 wraps at
        // 89.
        if (isOuterLabel() || !isAllowedMultiLineLabel()) {
            return getSingleLineHeight(getFont(), getLabelForSize());
        }
        return getMultiLineHeight(getFont(), getLabelForSize(), getWidth() - getMarkWidth() - 10.0);
    }
    
    /**
     * ラベルの幅を取得する。
     */
    public double getDefaultLabelWidth() {
        // An outer label takes no space inside the outline.
        if (isOuterLabel()) {
            return 0.0;
        }
        // A wrapping label without auto-resize adds nothing, so the default width does not follow
        // the label's length and the text wraps instead.
        if (!doAutoResize && isAllowedMultiLineLabel()) {
            return 0;
        }
        return getLabelWidth();
    }
}
