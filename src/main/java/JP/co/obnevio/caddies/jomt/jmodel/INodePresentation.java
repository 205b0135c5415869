/*
 * Classifier presentation that also contains other presentations, with a name visibility flag and
 * queries for its resize dimensions and inner body rectangle.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

public interface INodePresentation extends IClassifierPresentation, PresentationContainer {
	public boolean getNameVisibility();

	@Override
	public void setNameVisibility(boolean b);

	public double getResizeWidth();

	public double getResizeHeight();

	public Rectangle2d getResizeRect();

	public Rectangle2d getInternalBodyBlockRect();
}
