/*
 * Moves every selected element vertically so that its center sits on the vertical center of the
 * selection's overall bounds. The AlignCommand hooks mark the move as not horizontal and choose
 * swimlanes through getSwimlanePss with flag true.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

public class AlignHorizontalCenterCommand extends AlignCommand {
    public double getBoundsCenterY(List col) {
        // The bounds of the whole list are taken without icon labels, and the center is computed
        // once before any element moves.
        return PresentationUtil.getBoundsRectWithoutIconLabel(col)
        .getCenterY();
    }

    @Override
    protected void align(List col) {
        double centerY = getBoundsCenterY(col);

        for (Iterator it = col.iterator(); it.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) it.next();
            Rectangle2d rect = getBounds(p);
            // This shift puts the element's center on centerY: centerY 100, y 60 and height 20
            // give 100 - 10 - 60 = 30.
            double moveY = centerY - rect.height / 2.0 - rect.y;
            move(p, new Vec2d(0, moveY));
            updateAfterMove((IUPresentation) p);
        }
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
