package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.geom.Rectangle2D;

import unnamed.CoordinateConverter;
import unnamed.DiagramElement;

/**
 * 図のキャンバス上で一つのプレゼンテーションを表すビュー。
 * プレゼンテーションの深さ (奥行き) に従って重ねて描かれます。
 */
public class DiagramElementView extends DiagramElement {

    /** ビューの左上の x 座標 (モデル座標)。 */
    public double x;

    /** ビューの左上の y 座標 (モデル座標)。 */
    public double y;

    /** ビューの幅 (モデル座標)。 */
    public double width;

    /** ビューの高さ (モデル座標)。 */
    public double height;

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DiagramElementView(IUPresentation presentation) {
        super(presentation);
        updateBounds();
    }

    /**
     * ビューの位置と大きさ (x, y, width, height) をプレゼンテーションの外接矩形に合わせます。
     */
    public void updateBounds() {
        Rectangle2D bounds = getBounds();
        if (bounds != null) {
            x = bounds.getX();
            y = bounds.getY();
            width = bounds.getWidth();
            height = bounds.getHeight();
        }
    }

    /**
     * @param converter モデル座標から画面座標への変換
     * @return プレゼンテーションの外接矩形の画面上の範囲。外接矩形がなければ null
     */
    public Rectangle2d getScreenBounds(CoordinateConverter converter) {
        Rectangle2D bounds = getBounds();
        if (bounds == null) {
            return null;
        }
        int left = converter.toScreenX(bounds.getMinX());
        int top = converter.toScreenY(bounds.getMinY());
        return new Rectangle2d(left, top, converter.toScreenX(bounds.getMaxX()) - left,
                converter.toScreenY(bounds.getMaxY()) - top);
    }

    /**
     * @return プレゼンテーションの深さ。大きいほど奥に描かれます。図要素でなければ 0
     */
    @Override
    public int getDepth() {
        IUPresentation presentation = getPresentation();
        return presentation instanceof IJomtPresentation ? ((IJomtPresentation) presentation).getDepth() : 0;
    }
}
