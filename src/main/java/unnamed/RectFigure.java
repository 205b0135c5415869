/*
 * A lightweight rectangle figure drawn straight from its own bounds in model coordinates. paint
 * maps the corner through the converter's view mapping and multiplies width and height by the
 * converter's scale, rounding each to whole pixels. It then draws on a copy of the graphics
 * context in the way the style byte selects.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * プレゼンテーションを持たない矩形の図形。ドラッグ中の枠や挿入位置の目印などに使います。
 * 様式 (style) 3 は破線の枠、4 は薄く塗った目印、それ以外は実線の枠で描きます。
 */
public class RectFigure extends DiagramElement {

    /**
     * Held in model coordinates. getBounds returns this same object, so a caller that changes it
     * changes the figure.
     */
    private final Rectangle2d bounds = new Rectangle2d();

    /**
     * Defaults to 0, which draws a solid gray outline.
     */
    private byte style;

    private byte layer;

    /**
     * 大きさのない矩形を作ります。
     */
    public RectFigure() {
    }

    /**
     * @param bounds 矩形 (モデル座標)
     */
    public RectFigure(Rectangle2D bounds) {
        // The numbers are copied out, so later changes to the passed rectangle do not move the
        // figure.
        this(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * @param x 左上の x 座標 (モデル座標)
     * @param y 左上の y 座標 (モデル座標)
     * @param width 幅
     * @param height 高さ
     */
    public RectFigure(double x, double y, double width, double height) {
        bounds.setBounds(x, y, width, height);
    }

    /**
     * @param style 描き方 (3: 破線の枠、4: 薄く塗った目印、その他: 実線の枠)
     */
    public void setStyle(byte style) {
        this.style = style;
    }

    /**
     * @param layer 重ねる層
     */
    public void setLayer(byte layer) {
        this.layer = layer;
    }

    /**
     * @param target この図形が表すもの (プレゼンテーションやモデル要素)
     */
    public void setTarget(Object target) {
        setUserObject(target);
    }

    /**
     * 位置と大きさを変えます。
     */
    public void setBounds(double x, double y, double width, double height) {
        bounds.setBounds(x, y, width, height);
    }

    public double getX() {
        return bounds.getX();
    }

    public double getY() {
        return bounds.getY();
    }

    public double getWidth() {
        return bounds.getWidth();
    }

    public double getHeight() {
        return bounds.getHeight();
    }

    @Override
    public Rectangle2D getBounds() {
        return bounds;
    }

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        if (!isShown()) {
            return;
        }
        // The corner goes through toViewX and toViewY, while the size is only multiplied by the
        // scale. Any translation in the converter therefore moves the corner but not the lengths;
        // for example, width 100 at scale 0.5 gives 50 pixels.
        int x = (int) Math.round(converter.toViewX(bounds.getX()));
        int y = (int) Math.round(converter.toViewY(bounds.getY()));
        int w = (int) Math.round(bounds.getWidth() * converter.getScale());
        int h = (int) Math.round(bounds.getHeight() * converter.getScale());
        // Drawing uses a copy, so the colour and dashed stroke do not carry over to the caller's
        // context, and the finally block disposes the copy even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (style == 4) {
                // Blue with alpha 60 out of 255, so whatever lies underneath remains visible.
                g2.setColor(new Color(0, 0, 200, 60));
                g2.fillRect(x, y, w, h);
            } else {
                g2.setColor(Color.GRAY);
                if (style == 3) {
                    // A 1-pixel line drawn as 4-pixel dashes with 4-pixel gaps.
                    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                            new float[] {4f, 4f}, 0f));
                }
                g2.drawRect(x, y, w, h);
            }
        } finally {
            g2.dispose();
        }
    }
}
