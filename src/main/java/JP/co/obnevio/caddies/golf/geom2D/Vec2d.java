/*
 * A serializable 2D displacement whose public fields Pnt2d.add reads directly, changed in place by
 * set and scale.
 */
package JP.co.obnevio.caddies.golf.geom2D;

/**
 * 2次元の移動量.
 */
public class Vec2d implements java.io.Serializable {
	public double x;
	public double y;

	public Vec2d() {
	}

	public Vec2d(double dx, double dy) {
		this.x = dx;
		this.y = dy;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * 成分を設定する.
	 */
	public void set(double dx, double dy) {
		this.x = dx;
		this.y = dy;
	}

	/**
	 * 両成分を s 倍する.
	 */
	public void scale(double s) {
		// Changes this vector in place: (2, -3) scaled by 0.5 becomes (1, -1.5).
		this.x *= s;
		this.y *= s;
	}

	@Override
	public String toString() {
		return "Vec2d[" + x + ", " + y + "]";
	}
}
