/*
 * Sorts search matches into reading order: by vertical position first, then by horizontal
 * position. Editable text elements supply their own stored location fields, and other diagram
 * element views supply the location of their presentation. The generic compare casts both
 * arguments and delegates to comparePosition.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;

import java.util.Comparator;

import unnamed.DiagramElement;

// Orders elements top to bottom, then left to right
final class PositionComparator implements Comparator {
    
    public int comparePosition(DiagramElement o1, DiagramElement o2) {
        
        // Elements of neither type keep the default (0,0), so they sort before anything placed at
        // positive coordinates.
        double x0 = 0;
        double y0 = 0;
        double x1 = 0;
        double y1 = 0;
        
        if (o1 instanceof EditableTextElement) {
            x0 = ((EditableTextElement) o1).locationX;
            y0 = ((EditableTextElement) o1).locationY;
            
        } else if (o1 instanceof DiagramElementView) {
            Pnt2d location = ((IJomtPresentation) o1.
                    getPresentationHolder().getPresentation()).
                    getLocation();
            x0 = location.x;
            y0 = location.y;
            
        }
        if (o2 instanceof EditableTextElement) {
            x1 = ((EditableTextElement) o2).locationX;
            y1 = ((EditableTextElement) o2).locationY;
            
        } else if (o2 instanceof DiagramElementView) {
            Pnt2d location = ((IJomtPresentation) o2.
                    getPresentationHolder().getPresentation()).
                    getLocation();
            x1 = location.x;
            y1 = location.y;
            
        }
        SearchToolBar.debugLog("0(x,y)=(" + x0 + "," + y0 + ") 1(x,y)=(" + x1 + "," + y1 + ")");
        // Example: (10,50) against (200,20) gives a positive result because 50 > 20. x is
        // consulted only when the y values are exactly equal, so (10,20) sorts before (200,20).
        if (y0 != y1) {
            return ((new Double(y0)).compareTo(new Double(y1)));
        }
        
        return ((new Double(x0)).compareTo(new Double(x1)));
    }
    
    public int compare(Object o1, Object o2) {
        return comparePosition((DiagramElement) o1, (DiagramElement) o2);
    }
    
}
