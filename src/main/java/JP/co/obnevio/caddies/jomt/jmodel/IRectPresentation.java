/*
 * Declares a rectangular presentation. It has size setters that take doubles, a Pnt2d or text,
 * getters for bounds, center and minimum size, and edge queries that return each side as a Line2d
 * or test whether a Rectangle2d lies on it. getRectAsIs defaults to getRect, so an implementer
 * overrides it only when the two should differ.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import unnamed.ColorValue;

public interface IRectPresentation extends IJomtPresentation {

	public void setSize(double width,double height);

	public void setSize(Pnt2d size);

	public void setWidth(double width);

	/**
	 * Width and height each have a String overload beside the double one, while getWidth and
	 * getHeight read back only doubles.
	 */
	public void setWidth(String width);

	public void setHeight(double height);

	public void setHeight(String height);

	public double getMinX();

	public double getMaxX();

	public double getMinY();

	public double getMaxY();

	public double getWidth();

	public double getHeight();

	public double getMinWidth();

	public double getMinHeight();

	public Rectangle2d getRect();

    /**
     * 矩形をそのまま取得します。
     * デフォルトでは getRect() の結果を返します。
     *
     * @return Rectangle2d 矩形
     */
    default Rectangle2d getRectAsIs() {
    	// Forwards to getRect unchanged, so an implementer that does not override this gets the
    	// same result from both methods.
    	return getRect();
    }

    public double getRatioX(double ratio);

    public double getRatioY(double ratio);

    public void setBodyColor(ColorValue color);

    public ColorValue getBodyColor();

    public double getCenterX();

    public double getCenterY();

	/**
	 * 本体の色をデフォルト値で設定します。
	 */
    public void setBodyColorWithDefault();

	/**
	 * 線上に有るかを判定します。
	 */
	public boolean isOnTopLine(Rectangle2d r);

	public boolean isOnBottomLine(Rectangle2d r);

	public boolean isOnRightLine(Rectangle2d r);

	public boolean isOnLeftLine(Rectangle2d r);

	/**
	 * The combined tests cover the top and bottom edges, or the sides, in one call, matching the
	 * four single-edge tests above.
	 */
	public boolean isOnTopOrBottomLine(Rectangle2d r);

	public boolean isOnSideLine(Rectangle2d r);

	public Line2d getTopLine();

	public Line2d getBottomLine();

	public Line2d getRightLine();

	public Line2d getLeftLine();

	public boolean shouldKeepCenter();

	public Pnt2d getCenterPoint();

	public void setBodyLocation(Pnt2d location);

	/**
	 * Arguments here are named as logical width and height, unlike setSize and setWidth above.
	 */
	public void setBodySize(double logicalWidth, double logicalHeight);

}
