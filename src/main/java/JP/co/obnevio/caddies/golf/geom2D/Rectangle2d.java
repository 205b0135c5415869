/*
 * A rectangle usable as a Rectangle2D.Double, adding a location getter that builds a new Pnt2d and
 * a horizontal span test.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Rectangle2D;

/**
 * 2次元の矩形. java.awt.geom.Rectangle2D.Double として渡せる.
 */
public class Rectangle2d extends Rectangle2D.Double {
	private static final long serialVersionUID = 1L;

	public Rectangle2d() {
		super();
	}

	public Rectangle2d(double x, double y, double w, double h) {
		super(x, y, w, h);
	}

	/**
	 * 左上の点を返す.
	 */
	public Pnt2d getLocation() {
		return new Pnt2d(x, y);
	}

	/**
	 * x 座標が矩形の左端と右端の間 (両端を含む) にあるか.
	 */
	public boolean containsX(double px) {
		// Both edges count: a zero-width rectangle at x=5 has min and max 5, so containsX(5) is
		// true.
		return px >= getMinX() && px <= getMaxX();
	}

	/**
	 * 位置と大きさを設定する (setRect と同じ).
	 */
	public void setBounds(double x, double y, double w, double h) {
		setRect(x, y, w, h);
	}
}
