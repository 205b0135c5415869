/*
 * Snaps a port's top-left corner so that its centre sits on the nearest edge of the owner's
 * rectangle, never outside it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * ポートの図要素の置き場所。ポートは持ち主の矩形の辺の上に、中心が乗るように置きます。
 */
public class PortUtil {

	private PortUtil() {
	}

	/**
	 * 左上が location の、幅 width・高さ height のポートを、中心が owner の一番近い辺に乗るように
	 * 動かした左上の位置。辺の外へははみ出させません。
	 */
	public static Pnt2d adjustLocation(Pnt2d location, ILabelPresentation owner, double width,
			double height) {
		Rectangle2d r = owner.getRect();
		double cx = location.x + width / 2;
		double cy = location.y + height / 2;
		// Clamps the centre into the rectangle, then pushes it to the closest edge, preferring
		// left, right, top, then bottom on ties. For an owner spanning 0..100 by 0..50 and a 10x10
		// port at (45,-20), the centre (50,-15) clamps to (50,0). Top is nearest, so the result is
		// (45,-5).
		double x = Math.max(r.getMinX(), Math.min(cx, r.getMaxX()));
		double y = Math.max(r.getMinY(), Math.min(cy, r.getMaxY()));
		double toLeft = Math.abs(x - r.getMinX());
		double toRight = Math.abs(r.getMaxX() - x);
		double toTop = Math.abs(y - r.getMinY());
		double toBottom = Math.abs(r.getMaxY() - y);
		double min = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
		if (min == toLeft) {
			x = r.getMinX();
		} else if (min == toRight) {
			x = r.getMaxX();
		} else if (min == toTop) {
			y = r.getMinY();
		} else {
			y = r.getMaxY();
		}
		return new Pnt2d(x - width / 2, y - height / 2);
	}
}
