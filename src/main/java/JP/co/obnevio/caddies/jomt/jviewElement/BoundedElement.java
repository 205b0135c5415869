/*
 * Contract for diagram elements that report their bounds and carry a highlight flag.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

public interface BoundedElement {
    
    Rectangle2d getBounds();
    
    void setHighlighted(boolean state);

    boolean isHighlighted();
}
