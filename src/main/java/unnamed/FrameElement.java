/*
 * A model-space rectangle drawn as a light gray outline, but only while it is shown. paint maps
 * the top-left corner through the converter and multiplies the width and height by the converter's
 * scale. getBounds returns the internal rectangle itself rather than a copy.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 図の枠。図の要素すべてを囲む矩形で、枠を表示する設定のときに描かれます。
 */
public class FrameElement extends DiagramElement {

    private static final Color FRAME_COLOR = Color.LIGHT_GRAY;

    private final Rectangle2d rect = new Rectangle2d();

    private byte kind;

    /**
     * @param bounds 囲む範囲 (モデル座標)
     */
    public FrameElement(Rectangle2d bounds) {
        setRect(bounds);
    }

    /**
     * @param bounds 囲む範囲 (モデル座標)。null なら変えません
     */
    public void setRect(Rectangle2D bounds) {
        // Null is ignored, so passing absent bounds leaves the current rectangle in place.
        if (bounds != null) {
            rect.setRect(bounds);
        }
    }

    /**
     * @param kind 枠の種類
     */
    public void setKind(byte kind) {
        this.kind = kind;
    }

    /**
     * @return 枠の種類
     */
    public byte getKind() {
        return kind;
    }

    @Override
    public Rectangle2D getBounds() {
        // Returns the live rectangle, so a caller that modifies it also moves the frame.
        return rect;
    }

    public double getLeft() {
        return rect.getX();
    }

    public double getTop() {
        return rect.getY();
    }

    public double getRectWidth() {
        return rect.getWidth();
    }

    public double getRectHeight() {
        return rect.getHeight();
    }

    /**
     * @param r 矩形 (モデル座標)
     * @return 枠の範囲と重なれば true
     */
    public boolean intersects(Rectangle2d r) {
        return rect.intersects(r);
    }

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        if (!isShown()) {
            return;
        }
        g.setColor(FRAME_COLOR);
        // Example: at scale 2, a 50 by 30 model rectangle is drawn as a 100 by 60 pixel outline at
        // the converted corner. Each value is rounded separately.
        g.drawRect((int) Math.round(converter.toViewX(rect.getX())), (int) Math.round(converter.toViewY(rect.getY())),
                (int) Math.round(rect.getWidth() * converter.getScale()),
                (int) Math.round(rect.getHeight() * converter.getScale()));
    }
}
