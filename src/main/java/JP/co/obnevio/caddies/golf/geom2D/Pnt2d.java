/*
 * A mutable 2D point usable as a Point2D.Double, with in-place setters that move it by a Vec2d or
 * subtract another point's coordinates.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Point2D;

/**
 * 2次元の点. java.awt.geom.Point2D.Double として渡せる.
 */
public class Pnt2d extends Point2D.Double {
	private static final long serialVersionUID = 1L;

	public Pnt2d() {
		super();
	}

	public Pnt2d(double x, double y) {
		super(x, y);
	}

	/**
	 * 他の点の座標を写す.
	 */
	public Pnt2d(Point2D p) {
		// Only the two coordinates are copied, so later changes to p do not affect this point.
		super(p.getX(), p.getY());
	}

	/**
	 * 座標を設定する.
	 */
	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * ベクトル分だけこの点を移動する.
	 */
	public void add(Vec2d v) {
		this.x += v.x;
		this.y += v.y;
	}

	/**
	 * 他の点の座標を引く (この点を変更する).
	 */
	public void sub(Pnt2d p) {
		this.x -= p.x;
		this.y -= p.y;
	}
}
