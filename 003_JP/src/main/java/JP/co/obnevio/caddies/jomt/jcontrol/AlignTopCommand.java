/*
 * Moves every selected element vertically so its top edge matches the highest top in the
 * selection. It uses AlignCommand's getBounds, move and updateAfterMove, with the hooks set to no
 * horizontal move and swimlanes from getSwimlanePss(diagram, true).
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

public class AlignTopCommand extends AlignCommand {

    @Override
    protected void align(List col) {
        // minY is computed once before any move; tops 40 and 10 give minY 10, so the first element
        // moves by -30 and the second by 0.
        double minY = getMinY(col);

        for (Iterator it = col.iterator(); it.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) it.next();
            Rectangle2d rect = getBounds(p);
            move(p, new Vec2d(0, minY - rect.y));
            updateAfterMove((IUPresentation) p);
        }
    }

    public double getMinY(List col) {
        // Starts at Double.MAX_VALUE, which is also the result for an empty list.
        double minY = Double.MAX_VALUE;

        for (Iterator it = col.iterator(); it.hasNext();) {
            Rectangle2d rect = getBounds((IJomtPresentation) it.next());
            if (rect.y < minY) {
                minY = rect.y;
            }
        }
        return minY;
    }

    @Override
    protected boolean isHorizontalMove(List list) {
        return false;
    }

    @Override
    protected List getSwimlanes(UActivityDiagram activityDiagram) {
        return PartitionUtil.getSwimlanePss(activityDiagram, true);
    }

}
