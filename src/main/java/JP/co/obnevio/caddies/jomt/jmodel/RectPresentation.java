/*
 * Rectangular presentation that keeps a width and height beside the inherited location, which is
 * the top-left corner. Bounds, centre, ratio points and edges are worked out from these values on
 * every call, so they follow the current location and size. The edge-contact tests grow this
 * rectangle by LINE_TOLERANCE and check whether one edge of another rectangle crosses it. The fill
 * colour lives in the style map under FILL_COLOR. Width and height take part in the state saved
 * and restored by storeState and restoreState, in attributesEqual and in attributesCopy.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * 矩形の図要素。位置（左上）と幅・高さを持ちます。
 */
public class RectPresentation extends JomtPresentation implements IRectPresentation {

	static final long serialVersionUID = 2671449632219104541L;

	/** 塗り色のスタイルキー */
	public static final String FILL_COLOR = "fill.color";

	/** 辺の上にあるかを判定するときの許容幅 */
	protected static final double LINE_TOLERANCE = 1.0;

	/**
	 * The setters store any value as given and do not check it against getMinWidth or
	 * getMinHeight.
	 */
	protected double width = 0;

	protected double height = 0;

	/** true の間は resize で大きさを変えません。 */
	protected transient boolean suppressResize = false;

	public RectPresentation() {
	}

	// ---- size ----

	@Override
	public void setSize(double width, double height) {
		setChanged();
		this.width = width;
		this.height = height;
	}

	@Override
	public void setSize(Pnt2d size) {
		setSize(size.x, size.y);
	}

	@Override
	public void setWidth(double width) {
		setChanged();
		this.width = width;
	}

	@Override
	public void setWidth(String width) {
		// The text is trimmed and then parsed, so " 40.5 " gives 40.5. Non-numeric text throws
		// NumberFormatException.
		setWidth(Double.parseDouble(width.trim()));
	}

	@Override
	public void setHeight(double height) {
		setChanged();
		this.height = height;
	}

	@Override
	public void setHeight(String height) {
		setHeight(Double.parseDouble(height.trim()));
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getMinWidth() {
		return 0;
	}

	@Override
	public double getMinHeight() {
		return 0;
	}

	@Override
	public void setBodyLocation(Pnt2d location) {
		setLocation(location);
	}

	@Override
	public void setBodySize(double logicalWidth, double logicalHeight) {
		setSize(logicalWidth, logicalHeight);
	}

	// ---- bounds ----

	@Override
	public double getMinX() {
		return getLocation().x;
	}

	@Override
	public double getMaxX() {
		// For example, with a location x of 10 and a width of 30, this returns 40.
		return getLocation().x + getWidth();
	}

	@Override
	public double getMinY() {
		return getLocation().y;
	}

	@Override
	public double getMaxY() {
		return getLocation().y + getHeight();
	}

	@Override
	public double getCenterX() {
		// For example, with x at 10 and a width of 30, the centre is at 25.
		return getLocation().x + getWidth() / 2;
	}

	@Override
	public double getCenterY() {
		return getLocation().y + getHeight() / 2;
	}

	@Override
	public Pnt2d getCenterPoint() {
		return new Pnt2d(getCenterX(), getCenterY());
	}

	@Override
	public Rectangle2d getRect() {
		Pnt2d p = getLocation();
		return new Rectangle2d(p.x, p.y, getWidth(), getHeight());
	}

	@Override
	public Rectangle2d getBoundsRect() {
		return getRect();
	}

	/**
	 * 文字を編集するときのスクロール領域。基底では矩形そのもの。
	 */
	public Rectangle2d getTextScrollRect() {
		return getRect();
	}

	/**
	 * 左端から幅の ratio 倍の位置の X 座標。
	 */
	@Override
	public double getRatioX(double ratio) {
		// A ratio of 0 gives the left edge, 0.5 the centre and 1 the right edge. The ratio is not
		// clamped, so 1.5 lies outside the rectangle.
		return getMinX() + getWidth() * ratio;
	}

	/**
	 * 上端から高さの ratio 倍の位置の Y 座標。
	 */
	@Override
	public double getRatioY(double ratio) {
		return getMinY() + getHeight() * ratio;
	}

	/**
	 * 今の大きさで oldRect の中心を保つときの位置（左上）。
	 */
	public Pnt2d getKeepCenterLocation(Rectangle2d oldRect) {
		// For example, an old centre of (50, 50) with a current size of 20x10 gives the top-left
		// corner (40, 45).
		return new Pnt2d(oldRect.getCenterX() - getWidth() / 2,
				oldRect.getCenterY() - getHeight() / 2);
	}

	/**
	 * 大きさが変わるとき中心を保つかどうか。基底では左上を保ちます。
	 */
	@Override
	public boolean shouldKeepCenter() {
		return false;
	}

	// ---- edges ----

	@Override
	public Line2d getTopLine() {
		return new Line2d(getMinX(), getMinY(), getMaxX(), getMinY());
	}

	@Override
	public Line2d getBottomLine() {
		return new Line2d(getMinX(), getMaxY(), getMaxX(), getMaxY());
	}

	@Override
	public Line2d getRightLine() {
		return new Line2d(getMaxX(), getMinY(), getMaxX(), getMaxY());
	}

	@Override
	public Line2d getLeftLine() {
		return new Line2d(getMinX(), getMinY(), getMinX(), getMaxY());
	}

	/**
	 * この図要素が r の上辺に掛かっているか（持ち主の辺に付いたピンや擬似状態の判定）。
	 */
	@Override
	public boolean isOnTopLine(Rectangle2d r) {
		// The top edge of r is tested against this rectangle grown by LINE_TOLERANCE on each side.
		// For example, if r's top is at y=100 and this rectangle spans y=101 to 111, the grown
		// span of 100 to 112 touches the edge.
		return new Line2d(r.x, r.y, r.x + r.width, r.y).intersects(expand(getRect()));
	}

	@Override
	public boolean isOnBottomLine(Rectangle2d r) {
		return new Line2d(r.x, r.y + r.height, r.x + r.width, r.y + r.height).intersects(expand(getRect()));
	}

	@Override
	public boolean isOnRightLine(Rectangle2d r) {
		return new Line2d(r.x + r.width, r.y, r.x + r.width, r.y + r.height).intersects(expand(getRect()));
	}

	@Override
	public boolean isOnLeftLine(Rectangle2d r) {
		return new Line2d(r.x, r.y, r.x, r.y + r.height).intersects(expand(getRect()));
	}

	@Override
	public boolean isOnTopOrBottomLine(Rectangle2d r) {
		return isOnTopLine(r) || isOnBottomLine(r);
	}

	@Override
	public boolean isOnSideLine(Rectangle2d r) {
		return isOnLeftLine(r) || isOnRightLine(r);
	}

	private static Rectangle2d expand(Rectangle2d r) {
		// Each side moves out by the tolerance. For example, (10, 10, 20, 20) becomes (9, 9, 22,
		// 22).
		return new Rectangle2d(r.x - LINE_TOLERANCE, r.y - LINE_TOLERANCE,
				r.width + 2 * LINE_TOLERANCE, r.height + 2 * LINE_TOLERANCE);
	}

	// ---- color ----

	@Override
	public void setBodyColor(ColorValue color) {
		// The colour is stored as config text under FILL_COLOR, and getBodyColor parses that text
		// back.
		addStyleMap(FILL_COLOR, color == null ? null : color.toConfigValue());
	}

	/**
	 * スタイルの塗り色（無ければ図・プロジェクト・システムの既定値）。
	 */
	@Override
	public ColorValue getBodyColor() {
		return AwtColorValue.parse(getValueStringWithAuto(FILL_COLOR));
	}

	/**
	 * 要素の塗り色を外し、既定値を使うようにします。
	 */
	@Override
	public void setBodyColorWithDefault() {
		removeStyleMap(FILL_COLOR);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		// This adds FILL_COLOR to the style keys the superclass accepts.
		return FILL_COLOR.equals(key) || super.isSupportedStyleKey(key);
	}

	// ---- StateEditable, clone, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// These key names must match those read in restoreState.
		state.put("width", Double.valueOf(width));
		state.put("height", Double.valueOf(height));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// A state without a width or height entry leaves the current value unchanged.
		if ((v = state.get("width")) != null) {
			width = ((Double) v).doubleValue();
		}
		if ((v = state.get("height")) != null) {
			height = ((Double) v).doubleValue();
		}
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof RectPresentation)) {
			return false;
		}
		RectPresentation o = (RectPresentation) p;
		// Sizes are compared as exact doubles before the superclass comparison runs.
		if (width != o.width || height != o.height) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		// The superclass attributes are copied from any presentation, but the size is copied only
		// from a RectPresentation.
		if (p instanceof RectPresentation) {
			width = ((RectPresentation) p).width;
			height = ((RectPresentation) p).height;
		}
	}
}
