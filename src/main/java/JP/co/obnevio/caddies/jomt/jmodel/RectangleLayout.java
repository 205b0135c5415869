/*
 * Computes the smallest rectangle that encloses both a current rectangle and a content range, then
 * grows it to a minimum width and height. The result is written into a caller-supplied
 * Rectangle2d.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * 中身を囲む矩形の計算。
 */
public class RectangleLayout {

	private RectangleLayout() {
	}

	/**
	 * 今の矩形 (x0, y0)-(x1, y1) と中身の範囲 (bx0, by0)-(bx1, by1) を両方含み、幅と高さが
	 * minWidth・minHeight 以上の矩形を result に入れます。中身の範囲が空（始まりが終わりより大きい）
	 * なら今の矩形だけを使います。最小の大きさに足りない分は右と下に広げます。
	 */
	public static void layout(double x0, double y0, double x1, double y1, double bx0, double by0,
			double bx1, double by1, double minWidth, double minHeight, Rectangle2d result) {
		double left = x0;
		double top = y0;
		double right = x1;
		double bottom = y1;
		// Each axis is checked on its own. For example, with bx0=5 and bx1=3 the horizontal
		// content range is ignored, while the vertical range can still widen the result.
		if (bx0 <= bx1) {
			left = Math.min(left, bx0);
			right = Math.max(right, bx1);
		}
		if (by0 <= by1) {
			top = Math.min(top, by0);
			bottom = Math.max(bottom, by1);
		}
		// A shortfall is added on the right and bottom. For example, with left=0, right=10 and
		// minWidth=30, right becomes 30.
		right = Math.max(right, left + minWidth);
		bottom = Math.max(bottom, top + minHeight);
		result.setRect(left, top, right - left, bottom - top);
	}
}
