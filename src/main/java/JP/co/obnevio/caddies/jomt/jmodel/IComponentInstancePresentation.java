package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * An instance presentation that is also a presentation container. Its resize and body bounds use
 * Rectangle2d.
 */
public interface IComponentInstancePresentation extends IInstancePresentation, PresentationContainer {

    public String getLabelForDBTest();

    public abstract double getNameWidth();

    public abstract double getResizeWidth();

    public abstract double getResizeHeight();

    public abstract Rectangle2d getResizeRect();

    public abstract Rectangle2d getInternalBodyBlockRect();

    public abstract double getMarkWidth();

}
