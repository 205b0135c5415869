/*
 * Rectangle presentation that also extends IMindMapElementPresentation. It holds one topic, a
 * settable visibility overriding isVisible, and points.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMBoundaryPresentation extends IMindMapElementPresentation, IRectPresentation {
    void setTopic(IMMTopicPresentation presentation);

    IMMTopicPresentation getTopic();

    void setVisible(boolean visible);

    @Override
    boolean isVisible();

    Pnt2d[] getPoints();
}
