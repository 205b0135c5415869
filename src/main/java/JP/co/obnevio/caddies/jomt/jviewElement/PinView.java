/*
 * Paints a pin view and then an arrow over it. Midpoints of the four sides of the model bounds are
 * offered to getPinPoints, which the subclass implements to pick the start and end of the arrow.
 * Those points are converted with the CoordinateConverter and drawn as a shaft plus two head
 * strokes.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import unnamed.CoordinateConverter;

/**
 * ピンのビュー。ピンの箱と、その中に流れの向きを示す矢印を描きます。
 * 矢印の始点と終点は、箱の左右の辺の中点か上下の辺の中点から、サブクラスがピンの向きに合わせて選びます。
 */
public abstract class PinView extends DiagramElementView {

    /** 矢じりの長さ (画面座標)。 */
    private static final double HEAD_LENGTH = 4.0;

    /**
     * @param presentation 表すピンのプレゼンテーション
     */
    protected PinView(IPinPresentation presentation) {
        super(presentation);
    }

    /**
     * 矢印の始点と終点を選びます。
     *
     * @param leftp 左の辺の中点
     * @param rightp 右の辺の中点
     * @param leftb 上の辺の中点
     * @param rightb 下の辺の中点
     * @return 始点と終点の二つの点
     */
    protected abstract Pnt2d[] getPinPoints(Pnt2d leftp, Pnt2d rightp, Pnt2d leftb, Pnt2d rightb);

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        // The inherited painting runs first so the arrow is drawn on top of it; that painting runs
        // even when the arrow is skipped.
        super.paint(g, converter);
        Rectangle2D bounds = getBounds();
        if (!isShown() || bounds == null) {
            return;
        }
        // The four arguments are, in order, the left, right, top and bottom midpoints in model
        // coordinates.
        Pnt2d[] points = getPinPoints(new Pnt2d(bounds.getMinX(), bounds.getCenterY()),
                new Pnt2d(bounds.getMaxX(), bounds.getCenterY()), new Pnt2d(bounds.getCenterX(), bounds.getMinY()),
                new Pnt2d(bounds.getCenterX(), bounds.getMaxY()));
        // A subclass can suppress the arrow by returning null or fewer than two points; any points
        // after the first two are ignored.
        if (points == null || points.length < 2) {
            return;
        }
        // Only the endpoints are converted, so HEAD_LENGTH stays in view units and the arrowhead
        // keeps its size at any zoom.
        double x1 = converter.toViewX(points[0].x);
        double y1 = converter.toViewY(points[0].y);
        double x2 = converter.toViewX(points[1].x);
        double y2 = converter.toViewY(points[1].y);
        g.drawLine((int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2));
        double angle = Math.atan2(y2 - y1, x2 - x1);
        for (double side : new double[] {Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            // Each head stroke leaves the end point at 150 degrees to either side of the shaft;
            // for a shaft pointing right it ends near (x2 - 3.46, y2 ± 2), rounded to (x2 - 3, y2
            // ± 2).
            g.drawLine((int) Math.round(x2), (int) Math.round(y2),
                    (int) Math.round(x2 + HEAD_LENGTH * Math.cos(angle + side)),
                    (int) Math.round(y2 + HEAD_LENGTH * Math.sin(angle + side)));
        }
    }
}
