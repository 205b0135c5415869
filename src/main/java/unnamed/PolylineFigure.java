/*
 * Draws a gray polyline from points held in model coordinates, with optional filled arrowheads.
 * The end arrowhead comes from arrow style 1 or arrows[1], and the start arrowhead from arrows[0].
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * プレゼンテーションを持たない折れ線の図形。ドラッグ中の線などに使います。
 * 矢印の様式 1 なら終点に矢じりを描きます。setArrowAt で始点や終点に矢じりを付けることもできます。
 */
public class PolylineFigure extends DiagramElement {

    private Pnt2d[] points = new Pnt2d[0];

    private byte arrowStyle;

    private int lineWidth = 1;

    private byte style;

    private byte layer;

    private byte endDecoration;

    private byte lineShape;

    /** 始点 [0] と終点 [1] の矢印 (1 なら矢じり)。 */
    private final int[] arrows = new int[2];

    /**
     * 点のない折れ線を作ります。
     */
    public PolylineFigure() {
    }

    /**
     * @param points 点 (モデル座標)
     */
    public PolylineFigure(Pnt2d[] points) {
        setPoints(points);
    }

    /**
     * @return 点 (モデル座標)
     */
    public Pnt2d[] getPoints() {
        return points;
    }

    /**
     * @param points 点 (モデル座標)
     */
    public void setPoints(Pnt2d[] points) {
        // Null becomes an empty array, so getBounds and paint can read points.length without a
        // null check.
        this.points = points != null ? points : new Pnt2d[0];
    }

    /**
     * @param arrowStyle 矢印の様式 (1: 終点に矢じり)
     */
    public void setArrowStyle(byte arrowStyle) {
        this.arrowStyle = arrowStyle;
    }

    /**
     * @param lineWidth 線の太さ (画面の点)
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * @param style 描き方
     */
    public void setStyle(byte style) {
        this.style = style;
    }

    /**
     * @param endDecoration 端の飾り
     */
    public void setEndDecoration(byte endDecoration) {
        this.endDecoration = endDecoration;
    }

    /**
     * @param lineShape 線の形
     */
    public void setLineShape(byte lineShape) {
        this.lineShape = lineShape;
    }

    /**
     * @param end 始点なら 0、終点なら 1
     * @param arrow その端の矢印 (1 なら矢じり、0 ならなし)
     */
    public void setArrowAt(int end, int arrow) {
        // Only 0 and 1 are valid ends; any other index throws ArrayIndexOutOfBoundsException.
        arrows[end] = arrow;
    }

    /**
     * @param layer 重ねる層
     */
    public void setLayer(byte layer) {
        this.layer = layer;
    }

    /**
     * @param target この図形が表すもの (プレゼンテーションなど)
     */
    public void setTarget(Object target) {
        setUserObject(target);
    }

    @Override
    public Rectangle2D getBounds() {
        // No points gives null bounds; a single point gives a zero-size rectangle at that point.
        if (points.length == 0) {
            return null;
        }
        // Starting at the first point instead of the origin keeps (0, 0) out of the bounds.
        Rectangle2D bounds = new Rectangle2D.Double(points[0].x, points[0].y, 0, 0);
        for (Pnt2d point : points) {
            bounds.add(point.x, point.y);
        }
        return bounds;
    }

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        // A segment needs two points, and the arrowheads read the last two points and points[1],
        // so this guard also protects those indexes.
        if (!isShown() || points.length < 2) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(Color.GRAY);
            g2.setStroke(new BasicStroke(lineWidth));
            for (int i = 1; i < points.length; i++) {
                g2.drawLine((int) Math.round(converter.toViewX(points[i - 1].x)),
                        (int) Math.round(converter.toViewY(points[i - 1].y)),
                        (int) Math.round(converter.toViewX(points[i].x)),
                        (int) Math.round(converter.toViewY(points[i].y)));
            }
            if (arrowStyle == 1 || arrows[1] == 1) {
                paintArrowHead(g2, converter, points[points.length - 2], points[points.length - 1]);
            }
            if (arrows[0] == 1) {
                // The start arrowhead points from points[1] toward points[0].
                paintArrowHead(g2, converter, points[1], points[0]);
            }
        } finally {
            g2.dispose();
        }
    }

    private void paintArrowHead(Graphics2D g, CoordinateConverter converter, Pnt2d from, Pnt2d to) {
        double x = converter.toViewX(to.x);
        double y = converter.toViewY(to.y);
        // Angle runs from 'from' to 'to' in view coordinates, so the tip sits on 'to' and the head
        // faces outward.
        double angle = Math.atan2(y - converter.toViewY(from.y), x - converter.toViewX(from.x));
        // The head grows with line width: width 1 gives size 8, and width 3 gives 12.
        double size = 6 + lineWidth * 2;
        // The base corners sit size units back from the tip, 30 degrees to each side; a tip at
        // (100, 50) heading right with size 8 gives corners (93, 54) and (93, 46).
        int[] xs = {(int) Math.round(x), (int) Math.round(x - size * Math.cos(angle - Math.PI / 6)),
                (int) Math.round(x - size * Math.cos(angle + Math.PI / 6))};
        int[] ys = {(int) Math.round(y), (int) Math.round(y - size * Math.sin(angle - Math.PI / 6)),
                (int) Math.round(y - size * Math.sin(angle + Math.PI / 6))};
        g.fillPolygon(xs, ys, 3);
    }
}
