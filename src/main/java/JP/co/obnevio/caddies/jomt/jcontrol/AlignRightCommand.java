/*
 * Provides the two hooks AlignVerticalCommand calls for right alignment: alignToSwimlanes returns
 * the largest right edge among the elements, and computeMove returns the horizontal shift that
 * lands an element's right edge on that value, so wider elements move further left than narrower
 * ones.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Iterator;
import java.util.List;

public class AlignRightCommand extends AlignVerticalCommand {

    @Override
    protected double alignToSwimlanes(List col) {
        return getMaxRight(col);
    }

    /**
     * Largest right edge x + width; negative infinity for an empty list.
     */
    public double getMaxRight(List col) {
        double maxRight = Double.NEGATIVE_INFINITY;

        for (Iterator it = col.iterator(); it.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) it.next();
            Rectangle2d rect = p.getBoundsRect();
            // Example: x=10 w=30 and x=40 w=5 give right edges 40 then 45, so the result is 45.
            if (rect.x + rect.width > maxRight) {
                maxRight = rect.x + rect.width;
            }
        }
        return maxRight;
    }


    /**
     * Moves the right edge onto alignValue: x=10, w=30, alignValue 60 moves by +20.
     */
    @Override
    protected Vec2d computeMove(IJomtPresentation p, double alignValue) {
        Rectangle2d rect = p.getBoundsRect();
        return new Vec2d(alignValue - rect.x - rect.width, 0);
    }
}
