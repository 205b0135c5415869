/*
 * Diagram element for an ILinkPresentation that also does rectangle hit testing: it walks the
 * presentation's outer points as a polyline and reports whether any segment intersects the given
 * rectangle.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;

/**
 * リンクの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class LinkElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public LinkElement(ILinkPresentation presentation) {
        super(presentation);
    }

    /**
     * @param r 矩形 (モデル座標)
     * @return リンクの線のどれかの区間が矩形に掛かれば true
     */
    public boolean hitTest(Rectangle2d r) {
        // The cast holds because the constructor accepts only an ILinkPresentation.
        Pnt2d[] points = ((ILinkPresentation) getPresentation()).getOuterPoints();
        if (points == null) {
            return false;
        }
        // n points form n - 1 segments, each checked in turn; fewer than two points means the loop
        // never runs and the result is false.
        for (int i = 1; i < points.length; i++) {
            if (r.intersectsLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y)) {
                return true;
            }
        }
        return false;
    }
}
