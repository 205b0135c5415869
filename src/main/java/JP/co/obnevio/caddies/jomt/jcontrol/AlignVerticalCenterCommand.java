/*
 * Lines up elements on one vertical axis: the target is the horizontal center of the selection's
 * combined bounds, and each element is shifted only sideways so that its own center lands on that
 * value.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;

import java.util.List;

/**
 * 上下中央揃え。
 * 
 */
public class AlignVerticalCenterCommand extends AlignVerticalCommand {

    /**
     * 揃え値を計算します。
     * 
     * @return 横方向セントリングライン
     */
    @Override
    protected double alignToSwimlanes(List pss) {
        return getBoundsCenterX(pss);
    }

    /**
     * 選択要素の横方向セントリングラインを取得します。
     * 
     * @return 横方向セントリングライン
     */
    public double getBoundsCenterX(List pss) {
        Rectangle2d bounds = PresentationUtil.getBoundsRect(pss, true);
        return bounds.getCenterX();
    }

    /**
     * 中央を揃え値に合わせる移動ベクトルを計算します。
     */
    @Override
    protected Vec2d computeMove(IJomtPresentation ps, double value) {
        Rectangle2d rect = ps.getBoundsRect();
        // Example: value 100, x 30 and width 40 give a shift of 50, so x becomes 80 and the center
        // becomes 100.
        return new Vec2d(value - (rect.width / 2) - rect.x, 0);
    }

}
