/*
 * Computes the union rectangle of the presentations in a list, skipping entries that are not
 * IJomtPresentation or that have no bounds.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * 図要素の外接矩形の計算。
 */
public class BoundsUtil {

    private BoundsUtil() {
    }

    /**
     * @param presentations プレゼンテーション (図要素でないものは数えません)
     * @return 図要素の外接矩形をすべて含む最小の矩形。図要素がなければ原点の大きさ 0 の矩形
     */
    public static Rectangle2d getBounds(List presentations) {
        Rectangle2D union = null;
        for (Object presentation : presentations) {
            if (!(presentation instanceof IJomtPresentation)) {
                continue;
            }
            Rectangle2D bounds = ((IJomtPresentation) presentation).getBoundsRect();
            if (bounds == null) {
                continue;
            }
            if (union == null) {
                // The first bounds are copied so that later add calls grow this copy rather than
                // the rectangle returned by getBoundsRect.
                union = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            } else {
                // add expands union to cover both rectangles; for example (0,0,10,10) and
                // (20,5,5,5) give (0,0,25,10).
                union.add(bounds);
            }
        }
        if (union == null) {
            return new Rectangle2d(0, 0, 0, 0);
        }
        return new Rectangle2d(union.getX(), union.getY(), union.getWidth(), union.getHeight());
    }
}
