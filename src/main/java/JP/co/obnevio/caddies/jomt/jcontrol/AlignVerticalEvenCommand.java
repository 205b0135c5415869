/*
 * Spaces elements evenly from top to bottom. It works out one gap from the current layout, sorts
 * the list in place by top edge, and then moves each element to sit that gap below the one above
 * it. The topmost element stays where it is. The gap is computed before sorting, so it depends
 * only on the positions, not on the list order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Iterator;
import java.util.List;

/**
 * 上下方向等間隔揃えコマンド。
 * 
 */
public class AlignVerticalEvenCommand extends AlignCommand {

    /**
     * 上下方向の等間隔揃えを行います。
     * 
     * @param list
     *            選択要素
     */
    @Override
    public void alignItems(List list) {
        double avgGap = getAverageGap(list);
        distributeEvenly(sortByY(list), avgGap);
    }

    /**
     * 平均間隔を取得します。
     * 
     * @param list
     *            選択要素
     * @return 平均間隔
     */
    public double getAverageGap(List list) {
        int num = 0;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxY_Height = 0;
        double sumHeight = 0.0;

        // 各要素の Y 最小値とY 最大値を計算します。
        for (Iterator it = list.iterator(); it.hasNext();) {
            ++num;
            IJomtPresentation ps = (IJomtPresentation) it.next();
            Rectangle2d rect = ps.getBoundsRect();
            if (rect.y < minY) {
                minY = rect.y;
            }
            if (rect.y > maxY) {
                // Keeps the height of the element whose top is lowest. On a tie, the first one
                // found is kept.
                maxY = rect.y;
                maxY_Height = rect.height;
            }
            sumHeight += rect.height;
        }
        // The gap is the span from the highest top to the bottom of the lowest-topped element,
        // minus all heights, spread over num - 1 gaps. Example: tops 0, 50 and 100, each 20 high,
        // give (100 - 0 + 20 - 60) / 2 = 20.
        return (maxY - minY + maxY_Height - sumHeight) / (num - 1);
    }

    /**
     * 上下をソートします。
     * 
     * @param list
     *            選択要素
     * @return ソートした要素リスト
     */
    public List sortByY(List list) {
        int size = list.size();
        // This is a selection sort. entry follows the smallest top found so far, so after each
        // outer pass, slot i holds the highest remaining element.
        for (int i = 0; i < size - 1; ++i) {
            Rectangle2d entry = ((IJomtPresentation) list.get(i)).getBoundsRect();
            for (int j = i + 1; j < size; ++j) {
                Rectangle2d actEntry = ((IJomtPresentation) list.get(j)).getBoundsRect();
                if (actEntry.y < entry.y) {
                    Object o = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, o);
                    entry = actEntry;
                }
            }
        }
        return list;
    }

    @Override
    protected boolean hasHorizontalSwimlane(List list) {
        return false;
    }

    /**
     * 上下方向の等間隔揃えを行います。
     * 
     * @param pss
     *            等間隔揃えする選択要素
     * @param avgGap
     *            平均間隔
     */
    private void distributeEvenly(List pss, double avgGap) {
        IJomtPresentation oldps = (IJomtPresentation) pss.get(0);
        for (int i = 1; i < pss.size(); ++i) {
            IJomtPresentation ps = (IJomtPresentation) pss.get(i);
            Rectangle2d rect = ps.getBoundsRect();
            final Rectangle2d oldRect = oldps.getBoundsRect();
            // The previous element has already been moved, so its bounds here are its new
            // position. Example: previous top 0, height 20, gap 30 and current top 40 give dy 10,
            // which puts the top at 50.
            double dy = oldRect.y + oldRect.height + avgGap - rect.y;
            moveBy(ps, new Vec2d(0, dy));
            oldps = ps;
            afterAlign(ps);
        }
        // The first element is notified too, even though it is never moved.
        IJomtPresentation focusPs = (IJomtPresentation) pss.get(0);
        afterAlign(focusPs);
    }

}
