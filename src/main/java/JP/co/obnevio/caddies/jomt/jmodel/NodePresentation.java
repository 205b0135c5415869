/*
 * Lays out a UML node box on a diagram, sizing it from its name, its stereotypes and the union of
 * its child presentations, which are gathered into one inner block padded by fixed offsets. resize
 * drives the work: it takes a bounding rectangle from getResizeRect, which combines
 * getInternalBodyBlockRect with the default sizes. When the center is to be kept, it widens that
 * rectangle so the old center still covers the children, then relocates or recenters the box,
 * moves attached clients and resizes the container. The min and max resize methods bound
 * interactive dragging by the inner block and by the container's edges.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.ClassifierNames;

public class NodePresentation extends ClassifierPresentation implements
		INodePresentation {
	static final long serialVersionUID = 3929218447013730165L;
	
    /**
     *第一区画名前文字列の上と枠線との間隔。
     */
    public static final double NAME_TOP_OFFSET = 8;

    /**
     * 第一画面名前文字列の下と第二区画枠線との間隔。
     */
    public static final double NAME_BOTTOM_OFFSET = 8;
    
    /**
     * 第一画面名前文字列の下と矩形との間隔。
     */
    public static final double NAME_BB_OFFSET = 4;

    /**
     * 第一画面名前文字列の下と矩形との間隔。
     */
    public static final double NAME_BT_OFFSET = 4;
    
    /**
     * 名前領域矩形の線幅。
     * 名前がない場合、線幅だけの大きさの矩形が表示される。
     */
    public static final double LINE_OFFSET = 0;
	


	/**
	 * 枠線とサイズを変更するときの枠線とのオフセット値。
	 */
	public static final double HEIGHT_OFFSET = 15.0;

	/**
	 * 枠線とサイズを変更するときの枠線とのオフセット値(上下)。
	 */
	public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0;
	
	/**
	 * 枠線とサイズを変更するときの枠線とのオフセット値(左右)。
	 */
	public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0;
	
	/**
	 * Filled only by deserialization: readObject moves any entries it holds into the inherited
	 * list, and every other method works on super.subElements.
	 */
	private List subElements = new ArrayList(0);


	/**
	 * このプレゼンテーションが指定された内在物モデルに
	 * 対し妥当かどうかを返します。
	 *
	 * @return 指定されたモデル要素がこのプレゼンテーションに対し
	 * 妥当であればtrue,妥当でなければfalse
	 * @param model モデル要素
	 */
	public boolean isValidModel(UModelElement model) {
		// Accepts only UNode models that the superclass check also accepts.
		if (model instanceof UNode && super.isValidModel( model )) {
			return true;
		}
		return false;
	}

	/**
	 * このプレゼンテーションのラベルを返します。
	 *
	 * @return この文字列は nullまたは、現在のモード要素の名前です。
	 */
	public String getLabel() {

		// Hidden names give an empty label; a visible name can still be null when no model is set,
		// because getName returns null then.
		String label = "";

		if (getNameVisibility()) {
			label = getName();
		}

		return label;

	}

	/**
	 * 名前の表示を返します。
	 *
	 * @return 名前を表示する場合true、表示しない場合falseが返ります。
	 */
	public boolean getNameVisibility() {
		return super.isNameVisibility();
	}

	/**
	 * 名前の表示を設定します。
	 *
	 * @param isVisible nameVisibilityに設定されるOn/Offの値。
	 */
	public void setNameVisibility(boolean isVisible) {
		// Marked changed before the flag is set, then resized because the label height and width
		// feed getDefaultHeight and getDefaultWidth.
		setChanged();
		super.setNameVisibility(isVisible);
		resize();
	}

	/**
	 * 内部パッケージ要素の名前表示都市の幅が取得されます。
	 * @return 名前表示領域の幅
	 */
	public double getNameWidth() {
        // Measured from getLabel, so a hidden name measures as an empty string.
        return FontUtils
                .measureWidth(this.getFont(), this.getLabel());
	}

	public void restoreState(Hashtable states) {
		super.restoreState(states);
	}

	public void storeState(Hashtable states) {
		super.storeState(states);
	}

	public void update(Observable o, Object arg) {
		// An invalid presentation ignores updates entirely; the argument is dropped and null is
		// passed on.
		if( !isValid() ) { return; }
		super.update(o, null);
		notifyObservers(null);
	}

	public String getName() {
		if (model == null) { return null; }
		return ClassifierNames.getName(model);
	}

	public List getAllSubElements() {
		return super.getAllSubElements();
	}
	
	public void addSubElement(IJomtPresentation presentation) {
		setChanged();
		super.addSubElement(presentation);
	}

	public void removeSubElement(IJomtPresentation presentation) {
		setChanged();
		super.removeSubElement(presentation);
		// Only an auto-resizing node shrinks or grows when a child is removed; additions and
		// removeAll do not resize here.
		if(getAutoResize()) {
			resize();
		}
	}
	
	public void removeAllSubElements() {
		setChanged();
		super.removeAllSubElements();
	}
	
	/**
	 * 引数の要素受け取り、さらに内部要素を含めた要素を返します。
	 * これにより、すべての可視要素配列の取得を行います。
	 * @param view 配列返り値
	 */
	public List getAllSubSubElements(List view) {
		// All direct children go in first, then each child's descendants in child order, so the
		// list is breadth-first only at the top level.
		view.addAll(super.subElements);

		// 内部要素の子要素を再帰的に取り込む
		for (Iterator iter = super.subElements.iterator(); iter.hasNext();) {
			IJomtPresentation p = (IJomtPresentation) iter.next();
			// Only nodes, components and component instances are descended into; any other child
			// kind contributes just itself.
			if (p instanceof INodePresentation) {
				view = ((INodePresentation) p).getAllSubSubElements(view);
			} else if (p instanceof IComponentPresentation) {
				view = ((IComponentPresentation) p).getAllSubSubElements(view);
			} else if (p instanceof IComponentInstancePresentation) {
				view = ((IComponentInstancePresentation) p).getAllSubSubElements(view);
			}
		}
		return view;
	}
	
	/**
	 * 高さ、幅サイズの変更を行います。
	 */
	public void resize() {
		// Two early exits: resizing is suppressed, or there is no model to size against.
		if (suppressResize) {
			return;
		}
		if (!(getModel() != null)) {
			return;
		}

		// The pre-resize rectangle is kept for the center calculations, keepCenter and the client
		// adjustment, which all compare old and new geometry.
		Rectangle2d oldRect = getRect();
		boolean preserveCenter = preserveGeometricCenterOnResize();
		
		double calculatedWidth = getResizeRect().getWidth();
		// The width is applied before the second getResizeRect call, so any part of the height
		// calculation that reads the current width sees the new value.
		setWidth(calculatedWidth);
		double calculatedHeight = getResizeRect().getHeight();
		
		if (preserveCenter) {
			// With the center preserved, each dimension is raised to the size that keeps the old
			// center while still covering the inner block; a zero result means there are no
			// children and the computed size stands.
			double minInnerWidth = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldRect);
			double minInnerHeight = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldRect);

			if (minInnerWidth > 0.0d)
				calculatedWidth = Math.max(calculatedWidth, minInnerWidth);

			if (minInnerHeight > 0.0d)
				calculatedHeight = Math.max(calculatedHeight, minInnerHeight);

		}

		setSize(calculatedWidth, calculatedHeight);

		if (!preserveCenter) {
			// Without center preservation the box is moved to the top-left of the resize
			// rectangle, and the keepCenter call below then defers to the superclass.
			setLocation(getDefaultLocation());
		}
		
		keepCenter(oldRect);
		adjustAttachedClients(oldRect, this.getRect());
		resizeContainer();
	}

	/**
	 * この プレゼンテーション自体の座標を基準としてリサイズが行われるべきかどうかを判断します。
	 * 
	 * 現在の規定ロケーションまたは左上座標を基準としてリサイズが行われるべきかどうかを決めるメソッドです。
	 * 
	 * @return この プレゼンテーション自体が配置された座標を基準としてリサイズされるべきならtrue
	 */
	private boolean preserveGeometricCenterOnResize() {
		// True when the presentation itself asks to keep its center, or when it auto-resizes on a
		// diagram whose view keeps centers.
		return shouldKeepCenter() || (getAutoResize() && (DiagramView.keepsCenter(getDiagram())));
	}
	
	/**
	 * 現在のプレゼンテーションの配置を維持したまま、プレゼンテーションのサイズの下限値を按分した値を求める。
	 * 
	 * @return このプレゼンテーションの配置座標を維持したまま新しく変更されるべき幅
	 */
	private double minOuterWidthToContainInnerUnionWhenCenterPreserved(Rectangle2d oldRect) {
		// A zero-sized inner block means no children, signalled to resize by returning 0.
		Rectangle2d envelopeRect = getInternalBodyBlockRect();
		if((envelopeRect.getWidth() <= 0.0d) 
				|| (envelopeRect.getHeight() <= 0.0d)) 
		{
			return 0.0d;
		}
		
		Rectangle2d envelopeRectD = new Rectangle2d(envelopeRect.getX(), envelopeRect.getY(), envelopeRect.getWidth(), envelopeRect.getHeight());

		double uX = oldRect.getCenterX();
		// Twice the larger distance from the old center to an inner edge. Example: center x 150,
		// inner block from 85 to 195 gives max(130, 90) = 130, so a box 130 wide centered at 150
		// reaches x 85.
		double lhs = (uX - envelopeRectD.getMinX()) * 2d;
		double rhs = (envelopeRectD.getMaxX() - uX) * 2d;

		return Math.max(lhs, rhs);
	}

	/**
	 * 現在のプレゼンテーションの配置を維持したまま、プレゼンテーションのサイズの下限値を按分した値を求める。
	 * 
	 * @return このプレゼンテーションの配置座標を維持したまま新しく変更されるべき高さ
	 */
private double minOuterHeightToContainInnerUnionWhenCenterPreserved(Rectangle2d oldRect){
		Rectangle2d envelopeRect = getInternalBodyBlockRect();

		if((envelopeRect.getWidth() <= 0.0d) || (envelopeRect.getHeight() <= 0.0d)) {
			return 0.0d;
		}
		
		Rectangle2d envelopeRectD = new Rectangle2d(envelopeRect.getX(), envelopeRect.getY(), envelopeRect.getWidth(), envelopeRect.getHeight());

		// Same rule as the width, applied vertically: twice the larger gap from the old center y
		// to the top or bottom of the inner block.
		double uY = oldRect.getCenterY();

		double lhs = (uY - envelopeRectD.getMinY()) * 2;
		double rhs = (envelopeRectD.getMaxY() - uY) * 2;

		return Math.max(lhs, rhs);
	}
	
	/**
	 * このプレゼンテーションの規定座標を取得する。現在の プレゼンテーションの左上座標。
	 * 
	 * @return この プレゼンテーションの左上座標。
	 */
	public Pnt2d getDefaultLocation() {
		// Taken from getResizeRect, so it is the top-left the box would have after resizing, not
		// its current location.
		Rectangle2d rect = getResizeRect();
		return new Pnt2d(rect.getX(), rect.getY());
	}


	/**
	 * このプレゼンテーションのビューがリサイズされたときに、
	 * ビューの中心を維持する位置に移動します。
	 *
	 * @param oldRect リサイジング以前のビューの矩形
	 */
	@Override
	public void keepCenter(Rectangle2d oldRect) {
		
		// Outside center-preserving mode the inherited centering is used unchanged.
		if(! preserveGeometricCenterOnResize()){
			super.keepCenter(oldRect);
			return;
		}
		
		// A zero-sized previous rectangle has no meaningful center, so the location is left as is.
		if (oldRect.getWidth() == 0 || oldRect.getHeight() == 0) { return; }
		
		location = getKeepCenterLocation(oldRect);
	}


	public double getResizeWidth() {
		  return getResizeRect().getWidth();
	}


	public double getResizeHeight() {
		return getResizeRect().getHeight();
	}

	public Rectangle2d getResizeRect() {

		// ret is a fresh rectangle from getInternalBodyBlockRect, so its bounds can be overwritten
		// here freely; a zero width means the node has no children.
		Rectangle2d ret = getInternalBodyBlockRect();
		Pnt2d location = getLocation();
		double rectX, rectY, rectWidth, rectHeight;
		rectX = location.x;
		rectY = location.y;
		rectWidth = getAutoResize() ? getDefaultWidth() : getWidth(); 
		// In manual mode the height never drops below the default height, while the width keeps
		// the current value.
		rectHeight = getAutoResize() ? getDefaultHeight() : Math.max(getDefaultHeight(), getHeight());
		
		if (ret.getWidth() == 0) {
			
			// Childless case: a customized icon keeps the current size in manual mode, other
			// notations are floored at the defaults; auto mode uses the defaults.
			if (getNotationType() == NOTATION_CUSTOMIZED_ICON
					&& getIconID() != null) {
				
				rectWidth = getAutoResize() ? getDefaultWidth() : getWidth();
				rectHeight = getAutoResize() ? getDefaultHeight() : getHeight();
				
			} else {
				if(!getAutoResize()) {					
					rectWidth = Math.max(getDefaultWidth(), getWidth());
					rectHeight = Math.max(getDefaultHeight(), getHeight());
				}
			}
			ret.setBounds(rectX, rectY, rectWidth, rectHeight);

			return ret;

		}
		
		if(getAutoResize()){
			double minX = ret.getX();
			double minY = ret.getY();
			double maxX = ret.getX() + ret.getWidth();
			double maxY = ret.getY() + ret.getHeight();
			
			// Keeping the center only enlarges the inner block to at least the default size,
			// leaving its origin at the inner block's corner.
			if (shouldKeepCenter()) {
				ret.setBounds(minX, minY, Math.max(maxX - minX, rectWidth), Math.max(maxY - minY, rectHeight));
			} else {
				
				/* 中央領域の矩形を取得する */
				Rectangle2d bounds = new Rectangle2d();
				// Otherwise RectangleLayout places a result from the current frame, the inner
				// content box and the label's minimum size; the result's width and height are then
				// floored at the defaults.
				RectangleLayout.layout(
					location.x,					//left
					location.y,					//top
					location.x + getWidth(),	//right
					location.y + getHeight(),	//bottom
					minX,						//contentLeft
					minY,						//contentTop
					maxX,						//contentRight
					maxY,						//contentBottom

					getContainerLabelMinWidth(),	//paddingWidth
					getContainerLabelMinHeight(),	//paddingHeight
					bounds							//result
				);

				rectWidth = Math.max(bounds.getWidth(), rectWidth);
				rectHeight = Math.max(bounds.getHeight(), rectHeight);
				
				ret.setBounds(bounds.getX(),bounds.getY(),rectWidth, rectHeight);
		
			}
			return ret;
		
		}
		
		// 現在の矩形と内部要素の矩形を合わせて包含する
		double minX, minY, maxX, maxY;
		// Manual mode with children: the union of the current box and the inner block, floored at
		// the default size, so dragging never cuts off a child.
		minX = Math.min(location.x, ret.getX());
		minY = Math.min(location.y, ret.getY());
		maxX = Math.max(location.x + getWidth(), ret.getX() + ret.getWidth());
		maxY = Math.max(location.y + getHeight(), ret.getY() + ret.getHeight());
		
		ret.setBounds(minX, minY, Math.max(maxX - minX, getDefaultWidth()), Math.max(maxY - minY, getDefaultHeight()));
		return ret;

	}


	/**
	 * 内部要素をすべて包含する矩形を取得します。
	 * 配置がきまっていない場合は内部要素の大きさをもった矩形を取得します。
	 * @return 内部要素を包含する矩形
	 */
	public Rectangle2d getInternalBodyBlockRect() {
		Rectangle2d ret = new Rectangle2d();
		// An empty node returns a fresh, unset Rectangle2d; callers test for a zero width to
		// detect "no inner elements".
		if(super.subElements.size() == 0) return ret;
		
		// Starting from infinities lets the first child set all four corners, whatever its
		// position.
		double[] corner={Double.POSITIVE_INFINITY,
						Double.POSITIVE_INFINITY,
						Double.NEGATIVE_INFINITY,
						Double.NEGATIVE_INFINITY};
		//プレゼンテーション内をすべて包含する矩形の四隅の座標を取得する
		for (int i = 0; i<super.subElements.size(); i++) {
			 corner = getCorner((IRectPresentation) super.subElements.get(i), corner); 
		}
		
		double x, y, l, h;
		x = corner[0];
		y = corner[1];
		l = corner[2];
		h = corner[3];
		
		/* 中央領域の矩形を取得する */
		x = x - INTERNAL_BLOCK_HORIZON_OFFSET;
		// The top is moved up by the name-and-stereotype height plus the vertical padding, leaving
		// room for the header. Example: children spanning (100,50) to (180,110) with a 20-high
		// header give the rectangle (85,15,110,110).
		y = y - (getNameAndStereotypeHeight() + INTERNAL_BLOCK_VERTICAL_OFFSET);
		// l and h become width and height measured from the padded origin, each with padding added
		// again on the far side.
		l = l - x + INTERNAL_BLOCK_HORIZON_OFFSET;
		h = h - y + INTERNAL_BLOCK_VERTICAL_OFFSET;
		
		ret.setBounds(x, y, l, h);
		return ret;

	}

	/**
	 * 囲みに必要な四隅情報を保持します。
 	 * プレゼンテーションの四隅が与えられた四隅を超える場合、これを保持します。
 	 * 四隅情報はdoubleの配列としてbasePntに保持され、これに対する座標の比較を行います。
	 * @param p 多角形プレゼンテーション
	 * @param basePnt 四隅情報[minx, miny, maxx, maxy]
	 * @return 引数を受け、新たな四隅情報を返します。
	 */
	private double[] getCorner(IRectPresentation p, double[] basePnt) {
		
		// The passed array is updated in place and returned, so the caller's array accumulates the
		// running bounds.
		Pnt2d pnt = p.getLocation();
		double minx, miny, maxx, maxy;
		minx = basePnt[0];
		miny = basePnt[1];
		maxx = basePnt[2];
		maxy = basePnt[3];
		
		if(pnt.x < minx){
			basePnt[0] = pnt.x;
		}
		if(pnt.x + p.getWidth() > maxx){
			basePnt[2] = pnt.x + p.getWidth();
		}
		if(pnt.y < miny){
			basePnt[1] = pnt.y;
		}
		if(pnt.y + p.getHeight() > maxy){
			basePnt[3] = pnt.y + p.getHeight();
		}

		return basePnt;
	}
	
	public double getMaxResizeRightWidth() {
		double maxw = Double.MAX_VALUE;
		if (container != null) {
			if (container instanceof ISubsystemPresentation) {
				double baseX = 0;
				Rectangle2d container_Rect = null;
				
				ISubsystemPresentation sb_container = (ISubsystemPresentation) container;
				
				//コンテナがサブシステム（または分析）の場合で、仕様要素を伴う場合
				List allSpecifications = sb_container.getAllSpecificationElements();
				// Against a subsystem, the limit comes from the inner block of whichever element
				// group this node belongs to: specification elements if it is one of them,
				// otherwise realization elements.
				if(allSpecifications.contains(this)){
					container_Rect = sb_container.getInternalBlockRect(allSpecifications);
				}else{
					//サブシステム（または分析）の実現要素もしくはそのフォールバック
					container_Rect = sb_container.getInternalBlockRect(sb_container.getAllRealizationElements());
				}
				baseX = container_Rect.getX() + container_Rect.getWidth();
				// Distance from this node's left edge to the group's right edge, less the
				// horizontal padding. Example: block right at 400, node left at 250 gives 135.
				maxw = baseX - getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
			} else {
				// このサイズ変更の許容範囲は、コンテナのクライアントとしてのターゲット座標をもっとも超えない範囲となる。
				maxw = container.getMinX() + container.getWidth() - getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
			}
		}
		return maxw;
	}

	public double getMaxResizeDownHeight() {
		double maxw = Double.MAX_VALUE;
		if (container != null) {
			// このサイズ変更の許容範囲は、コンテナのクライアントとしてのターゲット座標をもっとも超えない範囲となる。
			maxw = container.getLocation().getY() + container.getHeight() - getLocation().getY()
					- INTERNAL_BLOCK_VERTICAL_OFFSET;
		}
		return maxw;
	}

	public double getMaxResizeLeftWidth() {
		
		double maxw = Double.MAX_VALUE;
		if (container != null) {
			if (container instanceof ISubsystemPresentation) {
				double baseX = 0;
				Rectangle2d container_Rect = null;
				
				ISubsystemPresentation sb_container = (ISubsystemPresentation) container;
				
				//コンテナがサブシステム（または分析）の場合で、仕様要素を伴う場合
				List allSpecifications = sb_container.getAllSpecificationElements();
				if(allSpecifications.contains(this)){
					container_Rect = sb_container.getInternalBlockRect(allSpecifications);
				}else{
					//サブシステム（または分析）の実現要素もしくはそのフォールバック
					container_Rect = sb_container.getInternalBlockRect(sb_container.getAllRealizationElements());
				}
				baseX = container_Rect.getX();
				// Measured from the group's left edge to this node's right edge, since a leftward
				// drag keeps the right edge fixed.
				maxw = getMinX() + getWidth() - baseX - INTERNAL_BLOCK_HORIZON_OFFSET;
			} else {
				
				// このサイズ変更の許容範囲は、コンテナのクライアントとしてのターゲット座標をもっとも超えない範囲となる。
				maxw = getMinX() + getWidth() - container.getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
				
			}
	    }
		return maxw;
	}

	public double getMaxResizeUpHeight() {
		
		double maxw = Double.MAX_VALUE;
		if (container != null) {
			if (container instanceof ISubsystemPresentation) {
				double baseX = 0;
				Rectangle2d container_Rect = null;
				
				ISubsystemPresentation sb_container = (ISubsystemPresentation) container;
				
				//コンテナがサブシステム（または分析）の場合で、仕様要素を伴う場合
				List allSpecifications = sb_container.getAllSpecificationElements();
				if(allSpecifications.contains(this)){
					container_Rect = sb_container.getInternalBlockRect(allSpecifications);
				}
				else{
					//サブシステム（または分析）の実現要素もしくはそのフォールバック
					container_Rect = sb_container.getInternalBlockRect(sb_container.getAllRealizationElements());
				}
				
				baseX = container_Rect.getY();
				// baseX holds a y value here: the top of the element group, measured to this
				// node's bottom edge.
				maxw = getMinY() + getHeight() - baseX - INTERNAL_BLOCK_VERTICAL_OFFSET;
			} else {
				maxw = getMinY() + getHeight() - container.getMinY() - INTERNAL_BLOCK_VERTICAL_OFFSET;
			}
		}
		return maxw;
	}

	
	public double getMinResizeLeftWidth() {
		
		//カスタムアイコン
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() && super.subElements.isEmpty())
			return 20;

		// Without children the width must still fit the stereotypes plus 20 and the minimum width.
		double defaultMinWidth = Math.max(getMinWidth(), getStereotypesWidth() + 20);

		double resultMin = 0.0;
		//パッケージ内部にモデル要素が存在する場合
		if (!super.subElements.isEmpty()) {
			Rectangle2d subsystemContentsRect = getInternalBodyBlockRect();
			// With children, the width must reach from the fixed right edge back to the inner
			// block's left side.
			double wantedMinWidth = getLocation().x + getWidth() - subsystemContentsRect.getX();
			resultMin = Math.max(defaultMinWidth, wantedMinWidth);
		}else {
			resultMin = defaultMinWidth;
		}
		
		return resultMin;
	}

	public double getMinResizeUpHeight() {

		//カスタムアイコン
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() && super.subElements.isEmpty())
			return 20;
				
		double resultY = 0.0d;
		
		//パッケージ内部にモデル要素が存在する場合
		if (!super.subElements.isEmpty()) {
			Rectangle2d subsystemContentsRect = getInternalBodyBlockRect();
			double wantedMinHeight = getLocation().y + getHeight() - subsystemContentsRect.getY();
			resultY = Math.max(getDefaultHeight(), wantedMinHeight);
		} else {
			// Without children only the fixed minimum of 45 applies, not the header-based default
			// height.
			resultY = getMinHeight();
		}

		return resultY;
	}

	public double getMinResizeRightWidth() {

		//カスタムアイコン
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() && super.subElements.isEmpty())
			return 20;

		double defaultMinWidth = Math.max(getMinWidth(), getStereotypesWidth() + 20);

		double resultMinWidth = 0.0;
		if (!super.subElements.isEmpty()) {
			Rectangle2d wantedRect = getInternalBodyBlockRect();
			// A rightward drag keeps the left edge, so the width must reach the inner block's
			// right side.
			double wantedMinWidth = wantedRect.getX() + wantedRect.getWidth() - getLocation().x;
			resultMinWidth = Math.max(defaultMinWidth, wantedMinWidth);
		} else {
			resultMinWidth = defaultMinWidth;
		}
			
		return resultMinWidth;
	}

	public double getMinResizeDownHeight() {

		//カスタムアイコン
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() && super.subElements.isEmpty())
			return 20;
		
		double minHeight = 0.0;
		if (!super.subElements.isEmpty()) {
			Rectangle2d rect = getInternalBodyBlockRect();
			double minY = getLocation().y; 
			// A downward drag keeps the top, so the height must reach the inner block's bottom.
			double wantedMinHeight = rect.getY() + rect.getHeight() - minY;
			minHeight = Math.max(getDefaultHeight(), wantedMinHeight);
		} else {
			minHeight = getMinHeight();
		}
			
		return minHeight;
	}


	private List getClient(UModelElement model) {
		// Collects the clients of every presentation of every component deployed on the node
		// model; the cast requires a UNode.
		List deployedComp = ((UNode) model).getAllDeployedComponents();
		List tmp = new ArrayList();
		for (int i = 0; i < deployedComp.size(); i++) {
			tmp.addAll(((UModelElement) deployedComp.get(i)).getPresentations());
		}
		List result = new ArrayList();
		for (int i = 0; i < tmp.size(); i++) {
			result.addAll(((IJomtPresentation) tmp.get(i)).getClients());
		}
		return result;
	}
	
	public double getDefaultHeight() {
		
		//カスタムアイコンチェック
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			// A valid custom icon takes its size from the icon, ignoring children and the label.
			return getCustomIconHeight();
		}
			
		//パッケージが内部要素を含む場合には、自動配置のための最小矩形を用いる
		return Math.max(Math.max(Math.max(NAME_TOP_OFFSET + getStereotypesHeight() + getLabelHeight() + NAME_BOTTOM_OFFSET + HEIGHT_OFFSET, getMinHeight()), getInternalBodyBlockRect()
				.getHeight()), getMinHeight());
	}

	public double getDefaultWidth() {

		//カスタムアイコンチェック
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			return getCustomIconWidth();
		}
		// Example: a 60-wide label, narrower stereotypes and a minimum width below 80 give 10 + 80
		// + 10 = 100, then the inner block width if larger.
		double ret = Math.max(getStereotypesWidth(), getDefaultLabelWidth());
		
		ret = Math.max(10.0 + Math
				.max(10.0 + ret + 10.0, getMinWidth())
				+ 10.0, getInternalBodyBlockRect().getWidth());
		
		return Math.max(ret, getMinWidth());
	}

	/**
	 * Same header-based minimum as getDefaultWidth but without the inner block, used as padding
	 * for RectangleLayout.
	 */
	private double getContainerLabelMinWidth() {
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			return getCustomIconWidth();
		}
		double ret = Math.max(getStereotypesWidth(), getDefaultLabelWidth());
		ret = Math.max(10.0 + Math.max(10.0 + ret + 10.0, getMinWidth()) + 10.0, getMinWidth());
		return ret;
	}

	private double getContainerLabelMinHeight() {
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			return getCustomIconHeight();
		}
		// Same header-based height as getDefaultHeight, again without the inner block.
		double ret = NAME_TOP_OFFSET + getStereotypesHeight() + getLabelHeight() + NAME_BOTTOM_OFFSET + HEIGHT_OFFSET;
		return Math.max(ret, getMinHeight());
	}


	/**
	 * Fixed minimum height of 45 used by the default, the label minimum and the resize bounds.
	 */
	@Override public double getMinHeight() {
		return 45;
	}

	@Override
	public Object clone() {
		return super.clone();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reset to 0 before the fields are read.
		pathVisibility = 0;
		in.defaultReadObject();
		if (subElements.isEmpty() == false) {
			// Entries read into the local list are assigned to the inherited list through
			// ClassChecks.copyList, and the local list is then cleared so they are held only once.
			super.subElements = ClassChecks.copyList(subElements);
			subElements.clear();
		}
	}

	public boolean isLegalParent(IJomtPresentation parent) {
		// A node may be placed only inside a package or another node.
		return ((parent instanceof IPackagePresentation
			  || parent instanceof INodePresentation));
	}

	public void remove() {
		// Snapshot taken as an array so the loop is unaffected if a child's removal changes the
		// sub-element list; children go before the node itself.
		Object[] features = getAllSubElements().toArray();

		for (int i=0; i<features.length; i++) {
			((IJomtPresentation)features[i]).remove();
		}
		super.remove();
	}

	public String toString(){
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		buf.append("Node");
		buf.append(",");
		buf.append(super.toString());
		buf.append("]");
		return buf.toString();
	}

	/*
	 * 検査関連のメソッドを記述します。
	 */
	public void validate(JomtEntityStore entities) {
		// Checks run in order: diagram link, children, then the inherited checks.
		validateDiagram(entities);
		validateSubElements(entities);
		super.validate(entities);
	}

	/*
	 * ダイアグラムの正当性をチェックします。
	 */
	private void validateDiagram(JomtEntityStore entities) {
		UDiagram diagram = getDiagram();
		if (diagram != null) {
			if ( ! entities.contains(diagram)) {
				entityErrorMsg(this, "diagram");
			}
			// diagram -- presentationsは1対多の関係のため
			// presentationsから検査
			if ( ! diagram.getPresentations().contains(this)) {
				inverseErrorMsg(this, "diagram");
			}
		}
	}

	/*
	 * 内部要素の正当性をチェックします。
	 */
	private void validateSubElements(JomtEntityStore entities) {
		for (Iterator i = getAllSubElements().iterator(); i.hasNext();) {
			IJomtPresentation subElement = (IJomtPresentation) i.next();
			if ( ! entities.contains(subElement)) {
				entityErrorMsg(this, "subElement");
			}
			//subElement側で参照していれば問題ないので
			//そちらから検査
			if (subElement.getContainer() != this) {
				inverseErrorMsg(this, "subElement");
			}
		}
	}
    
    public double getDefaultHeaderWidth() {
        // A valid custom icon draws no text header, so both header sizes are 0.
        if(notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return 0d;
        }
        // 10 of padding on each side of the wider of stereotypes and label.
        return 10.0
                + Math.max(getStereotypesWidth(),
                        FontUtils.measureWidth(getFont(), getLabel()))
                + 10.0;
    }

    public double getDefaultHeaderHeight() {
        if(notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return 0d;
        }
        double h = FontUtils.measureTextHeight(getFont(), getLabel());
        // Top offset, stereotypes, label height and bottom offset; unlike getDefaultHeight it adds
        // no 15 and no 45 floor.
        return NAME_TOP_OFFSET + getStereotypesHeight() + h + NAME_BOTTOM_OFFSET;
    }
}
