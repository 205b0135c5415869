package JP.co.obnevio.caddies.jomt.jmodel;

import unnamed.BlockBounds;

/**
 * An instance presentation that is also a presentation container. Its resize and body bounds use
 * BlockBounds.
 */
public interface IComponentInstancePresentation extends IInstancePresentation, PresentationContainer {

    public String getLabelForDBTest();

    public abstract double getNameWidth();

    public abstract double getResizeWidth();

    public abstract double getResizeHeight();

    public abstract BlockBounds getResizeRect();

    public abstract BlockBounds getInternalBodyBlockRect();

    public abstract double getMarkWidth();

}
