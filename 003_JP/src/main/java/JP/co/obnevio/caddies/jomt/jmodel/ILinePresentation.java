/*
 * Declares line-shaped presentations with a body color, start and end points, an int line type and
 * an int arrow type at each end. reSize sets both endpoints in one call.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import unnamed.ColorValue;

public interface ILinePresentation extends IJomtPresentation {

	public abstract void setBodyColor(ColorValue color);

	public abstract ColorValue getBodyColor();

	public abstract void setStartLocation(Pnt2d location);

	public abstract void setEndLocation(Pnt2d location);

	abstract public void reSize(Pnt2d loc1, Pnt2d loc2);

	public abstract Pnt2d getStartLocation();

	public abstract Pnt2d getEndLocation();

	/**
	 * Line type and both arrow types are plain ints, and this interface declares no constants for
	 * them.
	 */
	public abstract void setLineType(int type);

	public abstract int getLineType();

	public abstract void setStartArrow(int arrowType);

	public abstract int getStartArrow();

	public abstract void setEndArrow(int arrowType);

	public abstract int getEndArrow();

}
