/*
 * Moves each selected element vertically so that every bottom edge lines up with the largest
 * bottom y among them, leaving x unchanged; AlignCommand supplies the selection, the grouping and
 * the swimlane clamping.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

public class AlignBottomCommand extends AlignCommand {

    @Override
    protected void alignItems(final List items) {
        double base = getMaxBottom(items);
        
        for (Iterator ite = items.iterator(); ite.hasNext();) {
            IJomtPresentation item = (IJomtPresentation) ite.next();
            Rectangle2d rect = item.getBoundsRect();
            // Example: bottoms at 120 and 150 give a base of 150, so an item at y 80 with height
            // 40 gets wbase 110 and moves down by 30.
            double wbase = base - rect.height;

            moveBy(item, new Vec2d(0.0, wbase - rect.y));
            afterAlign(item);
        }
    }
    
    /**
     * 対象の下端座標の最大値を返します。
     *
     * @param items 対象
     * @return 基準座標
     */
    public double getMaxBottom(List items) {
        // Starting at negative infinity lets any real bottom replace it; an empty list returns
        // negative infinity.
        double base = Double.NEGATIVE_INFINITY;
        for (Iterator ite = items.iterator(); ite.hasNext();) {
            IJomtPresentation item = (IJomtPresentation) ite.next();
            Rectangle2d rect = item.getBoundsRect();
            double bottom = rect.y + rect.height;
            if (bottom > base) {
                base = bottom;
            }
        }
        return base;
    }
    
    /**
     * Returning false means alignToSwimlanes never clamps x here, and grouping depends only on
     * vertical swimlanes.
     */
    @Override
    protected boolean hasHorizontalSwimlane(List items) {
        return false;
    }
    
    /**
     * Groups are formed over the swimlanes that getSwimlanePss returns for the diagram when called
     * with true.
     */
    @Override
    protected List getSwimlanes(UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePss(diagram, true);
    }
}
