/*
 * Provides the two hooks AlignVerticalCommand calls for left alignment: alignToSwimlanes returns
 * the smallest left x in the list, and computeMove returns the horizontal shift that puts an
 * element's left edge on a given value.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Iterator;
import java.util.List;

public class AlignLeftCommand extends AlignVerticalCommand {

    @Override
    protected double alignToSwimlanes(List col) {
        return getMinX(col);
    }

    /**
     * Returns Double.MAX_VALUE for an empty list.
     */
    private double getMinX(List col) {
        // Starting at MAX_VALUE means the first element's x always replaces it when the list is
        // not empty.
        double minX = Double.MAX_VALUE;

        for (Iterator it = col.iterator(); it.hasNext();) {
            Rectangle2d rect = ((IJomtPresentation) it.next()).getBoundsRect();
            if (rect.x < minX) {
                minX = rect.x;
            }
        }
        return minX;
    }


    /**
     * Horizontal shift only, e.g. left edge 50 with alignValue 20 moves by -30.
     */
    @Override
    protected Vec2d computeMove(IJomtPresentation p, double alignValue) {
        Rectangle2d rect = p.getBoundsRect();
        // A zero y component leaves vertical positions untouched.
        return new Vec2d(alignValue - rect.x, 0);
    }
}
