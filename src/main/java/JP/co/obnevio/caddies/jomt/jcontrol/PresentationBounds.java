package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 図を画像に書き出す範囲: 描かれる図要素の外接矩形 (モデル座標) と、それを覆う画素の数。
 */
public class PresentationBounds {

    private PresentationBounds() {
    }

    /**
     * @param presentations プレゼンテーション
     * @return そのうち図に描かれるもの (図要素で、表示されているもの)。順番はそのまま
     */
    public static UPresentation[] collect(UPresentation[] presentations) {
        List drawn = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            UPresentation p = presentations[i];
            if (p instanceof IJomtPresentation && ((IJomtPresentation) p).isVisible()
                    && ((IJomtPresentation) p).getBoundsRect() != null) {
                drawn.add(p);
            }
        }
        return (UPresentation[]) drawn.toArray(new UPresentation[0]);
    }

    /**
     * @param presentations プレゼンテーション
     * @return 図要素の外接矩形を合わせた矩形 (モデル座標)。図要素がなければ原点の大きさ 0 の矩形
     */
    public static Rectangle2D getBounds(UPresentation[] presentations) {
        Rectangle2D union = null;
        for (int i = 0; i < presentations.length; i++) {
            if (!(presentations[i] instanceof IJomtPresentation)) {
                continue;
            }
            Rectangle2D rect = ((IJomtPresentation) presentations[i]).getBoundsRect();
            if (rect == null) {
                continue;
            }
            if (union == null) {
                union = new Rectangle2d(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            } else {
                union.add(rect);
            }
        }
        return union != null ? union : new Rectangle2d(0, 0, 0, 0);
    }

    /**
     * @param bounds 書き出す範囲 (モデル座標)
     * @return 画像の左端に当たる x 座標 (画素の境に切り下げたもの)
     */
    public static double getX(Rectangle2D bounds) {
        return Math.floor(bounds.getX());
    }

    /**
     * @param bounds 書き出す範囲 (モデル座標)
     * @return 画像の上端に当たる y 座標 (画素の境に切り下げたもの)
     */
    public static double getY(Rectangle2D bounds) {
        return Math.floor(bounds.getY());
    }

    /**
     * 範囲の左の線から右の線までの画素の数 (右の線の列を含みます)。
     * 例: x 10、幅 80 の箱は 81。
     *
     * @param bounds 書き出す範囲 (モデル座標)
     * @return 幅 (画素)
     */
    public static int getWidth(Rectangle2D bounds) {
        return (int) Math.ceil(bounds.getMaxX()) - (int) getX(bounds) + 1;
    }

    /**
     * 範囲の上の線から下の線までの画素の数 (下の線の行は含みません。書き出しでは
     * ExportImageUtil の追加の高さを足します)。例: y 10、高さ 40 の箱は 40。
     *
     * @param bounds 書き出す範囲 (モデル座標)
     * @return 高さ (画素)
     */
    public static int getHeight(Rectangle2D bounds) {
        return (int) Math.ceil(bounds.getMaxY()) - (int) getY(bounds);
    }
}
