/*
 * Orders presentations attached to one side by their position along it, using x for top and bottom
 * and y for left and right.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Comparator;

/**
 * 同じ辺に付いた要素を辺に沿った順に並べる比較。上辺と下辺は左から、左辺と右辺は上から並べます。
 */
public class SideComparator implements Comparator {

    private final Side side;

    /**
     * @param side 要素が接している辺
     */
    public SideComparator(Side side) {
        this.side = side;
    }

    @Override
    public int compare(Object o1, Object o2) {
        IJomtPresentation p1 = (IJomtPresentation) o1;
        IJomtPresentation p2 = (IJomtPresentation) o2;
        if (side == Side.top || side == Side.bottom) {
            // Only location is compared, so equal coordinates give 0; an element that is not an
            // IJomtPresentation throws ClassCastException.
            return Double.compare(p1.getLocation().getX(), p2.getLocation().getX());
        }
        return Double.compare(p1.getLocation().getY(), p2.getLocation().getY());
    }
}
