/*
 * Figure holding a copy of a shape in model coordinates. It paints the path scaled into view and
 * hit-tests against a widened outline; a hidden figure neither paints nor hits.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * プレゼンテーションを持たない、曲線を含む道筋の図形。持ち主の要素の一部として描かれます
 * (選択されると持ち主の要素を表します)。
 */
public class PathFigure extends DiagramElement {

    private final Path2D path;

    /**
     * @param shape 道筋 (モデル座標)
     */
    public PathFigure(Shape shape) {
        this.path = new Path2D.Double(shape);
    }

    @Override
    public Rectangle2D getBounds() {
        return path.getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        // Hit testing uses an outline stroked 8 units wide, so a point within about 4 units of the
        // curve counts as inside.
        return isShown() && new BasicStroke(8f).createStrokedShape(path).contains(x, y);
    }

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        if (!isShown()) {
            return;
        }
        // Maps model to view with one uniform scale plus a shift to the view position of the model
        // origin (0, 0).
        AffineTransform toView = new AffineTransform(converter.getScale(), 0, 0, converter.getScale(),
                converter.toViewX(0), converter.toViewY(0));
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(isSelected() ? new Color(0, 0, 200) : Color.BLACK);
            g2.draw(toView.createTransformedShape(path));
        } finally {
            g2.dispose();
        }
    }
}
