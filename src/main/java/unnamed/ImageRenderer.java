/*
 * Draws images onto the wrapped Graphics2D through IconRenderer, in screen mode by default. In
 * export mode it switches interpolation to bicubic for the draw. It then restores the previous
 * setting in a finally block, so the caller's graphics state returns to how it was even if drawing
 * throws.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jviewElement.DrawMode;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

/**
 * 画像を描画先に描きます。書き出しのときは画像の補間を高品質にします。
 */
public class ImageRenderer {

    private final GraphicsWrapper graphics;

    private DrawMode drawMode = DrawMode.SCREEN;

    /**
     * @param graphics 描く先
     */
    public ImageRenderer(GraphicsWrapper graphics) {
        this.graphics = graphics;
    }

    /**
     * @param drawMode 画面に描くか、書き出すか
     */
    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * @return 画面に描くか、書き出すか
     */
    public DrawMode getDrawMode() {
        return drawMode;
    }

    /**
     * 画像を矩形に描きます。
     *
     * @param image 画像
     * @param x 左上の x 座標
     * @param y 左上の y 座標
     * @param width 描く幅
     * @param height 描く高さ
     */
    public void drawImage(Image image, double x, double y, double width, double height) {
        Graphics2D g = graphics.getGraphics();
        // Saved before any change; null means no interpolation hint was set.
        Object old = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        if (drawMode == DrawMode.EXPORT) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }
        try {
            IconRenderer.draw(g, image, x, y, width, height);
        } finally {
            if (old != null) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, old);
            } else {
                // With no previous hint, the key is removed from the hint set and the whole set is
                // applied again, so the interpolation hint is cleared.
                RenderingHints hints = g.getRenderingHints();
                hints.remove(RenderingHints.KEY_INTERPOLATION);
                g.setRenderingHints(hints);
            }
        }
    }
}
