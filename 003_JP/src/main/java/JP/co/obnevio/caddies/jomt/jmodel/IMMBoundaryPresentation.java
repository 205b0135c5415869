/*
 * Declares a mind-map element that is also a rectangle, linked to one topic presentation, with its
 * own visibility setter and an outline returned as an array of points.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMBoundaryPresentation extends IMindMapElementPresentation, IRectPresentation {

	public abstract void setTopic(IMMTopicPresentation topic);

	public abstract IMMTopicPresentation getTopic();

	public abstract void setVisible(boolean isVisible);

	public abstract Pnt2d[] getPoints();
}
