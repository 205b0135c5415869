/*
 * Moves each selected shape vertically so that its center lies on the horizontal center line of
 * the rectangle bounding the whole selection, leaving x unchanged. The swimlane hooks of the base
 * align command select horizontal lanes and report no horizontal swimlane.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

/**
 * スイムレーンを考慮した水平軸中央揃えを行います。
 */
public class AlignHorizontalCenterCommand extends AlignCommand {

    /**
     * 選択されている要素群を囲む矩形の垂直方向の中央座標位置を返します。
     *
     * @param list 移動対象の要素群のリスト
     * @return 中央座標位置
     */
    public double alignToSwimlanes(List list) {
        // The common axis is the y center of one rectangle built from all the elements in the
        // list.
        Rectangle2d bounds = PresentationUtil.getBoundsRect(list, true);
        return bounds.getCenterY();
    }

    /**
     * 選択されている要素群を与えられた軸上に移動させます。
     * @param list 移動させる要素群のリスト
     */
    @Override
    protected void alignItems(List list) {
        double center = alignToSwimlanes(list);
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            IJomtPresentation pre = (IJomtPresentation) itr.next();
            Rectangle2d bounds = pre.getBoundsRect();

            // The shift puts the shape's center on the common axis. With a center of 100 and a
            // shape at y 70 with height 20, dis is 100 - 10 - 70 = 20, which moves the shape to y
            // 90.
            double dis = center - bounds.height / 2.0 - bounds.y;
            Vec2d vec = new Vec2d(0, dis);

            moveBy(pre, vec);
            afterAlign(pre);
        }
    }

    @Override
    protected boolean hasHorizontalSwimlane(List list) {
        return false;
    }

    @Override
    protected List getSwimlanes(UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePss(diagram, true);
    }
}
