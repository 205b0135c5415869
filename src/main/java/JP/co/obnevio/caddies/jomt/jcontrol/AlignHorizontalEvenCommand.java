/*
 * Spreads the selected elements so the horizontal gaps between neighbours are equal. alignItems
 * computes the common gap from the unsorted list, then sorts the list in place by left edge. After
 * that, each element after the first is moved to sit one gap to the right of its predecessor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

public class AlignHorizontalEvenCommand extends AlignCommand {

    @Override
    protected void alignItems(List col) {
        double between = computeGap(col);
        distribute(sortByX(col), between);
    }

    private double computeGap(List col) {
        double size = 0;
        int cnt = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double maxWidth = 0;

        for (Iterator it = col.iterator(); it.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) it.next();
            cnt++;
            Rectangle2d rect = p.getBoundsRect();
            if (rect.x < min) {
                min = rect.x;
            }
            // The strict > keeps the width of the first element found at the largest x.
            if (rect.x > max) {
                max = rect.x;
                maxWidth = rect.width;
            }
            size += rect.width;
        }
        // Gap = (span from the leftmost left edge to the right edge of the element with the
        // largest x, minus the total width) / (count - 1). For example, x 0 w 10, x 30 w 20 and x
        // 100 w 10 give (100 - 0 + 10 - 40) / 2 = 35.
        return (max - min + maxWidth - size) / (cnt - 1);
    }

    public List sortByX(List col) {
        int size = col.size();
        IJomtPresentation tmp = null;
        // Exchange sort: whenever a later element lies further left it swaps into slot sort and
        // sortX takes its x, so each slot ends up holding the smallest remaining x. The list
        // itself is reordered and returned.
        for (int sort = 0; sort < size - 1; sort++) {
            double sortX = ((IJomtPresentation) col.get(sort)).getBoundsRect().x;
            for (int exch = sort + 1; exch < size; exch++) {
                double exchX = ((IJomtPresentation) col.get(exch)).getBoundsRect().x;
                if (exchX < sortX) {
                    tmp = (IJomtPresentation) col.get(sort);
                    col.set(sort, col.get(exch));
                    col.set(exch, tmp);
                    sortX = exchX;
                }
            }
        }
        return col;
    }

    @Override
    protected boolean hasVerticalSwimlane(List list) {
        return false;
    }

    @Override
    protected boolean isAlignable(IUPresentation p) {
        // Rectangles count except activations, IMessageCLPresentation and swimlanes; line
        // presentations always count.
        if (p instanceof IRectPresentation) {
            if (!(p instanceof IActivationPresentation)
                && !(p instanceof IMessageCLPresentation)
                && !(p instanceof ISwimlanePresentation)) {

                return true;
            }
        } else if (p instanceof ILinePresentation) {
            return true;
        }
        return false;
    }

    private void distribute(List col, double between) {
        IJomtPresentation first = (IJomtPresentation) col.get(0);
        IJomtPresentation pre = first;

        for (int i = 1; i < col.size(); i++) {
            IJomtPresentation p = (IJomtPresentation) col.get(i);
            Rectangle2d rect = p.getBoundsRect();
            Rectangle2d preRect = pre.getBoundsRect();
            // preRect is read after the predecessor has moved, so the positions chain. With the
            // example gap 35, the second element goes to 10 + 35 = 45 and the third to 65 + 35 =
            // 100.
            double locX = preRect.x + preRect.width + between - rect.x;
            moveBy(p, new Vec2d(locX, 0));
            pre = p;
            afterAlign(p);
        }
        // The first element is never moved, but it still gets afterAlign, after all the others.
        afterAlign((IJomtPresentation) col.get(0));
    }

}
