package JP.co.obnevio.caddies.jomt.jmodel;

import unnamed.BlockBounds;

/**
 * A classifier presentation that is also a presentation container. Its resize and body bounds use
 * BlockBounds.
 */
public interface IComponentPresentation extends IClassifierPresentation, PresentationContainer {

    public abstract double getResizeWidth();

    public abstract double getResizeHeight();

    public abstract BlockBounds getResizeRect();

    public abstract BlockBounds getInternalBodyBlockRect();

    public abstract double getMarkWidth();

}
