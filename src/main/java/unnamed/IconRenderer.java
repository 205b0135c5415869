package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * 図のアイコンの画像を描きます。
 */
public class IconRenderer {

    /**
     * true の間、画像は元の大きさのまま変換 (拡大縮小と平行移動) を付けて描かれます
     * (SVG の書き出しで、画像を一つの要素として残すため)。false なら描く矩形に合わせて描かれます。
     */
    public static boolean useTransform = false;

    private IconRenderer() {
    }

    /**
     * 画像を矩形に描きます。
     *
     * @param g 描く先
     * @param image 画像
     * @param x 左上の x 座標
     * @param y 左上の y 座標
     * @param width 描く幅
     * @param height 描く高さ
     */
    public static void draw(Graphics2D g, Image image, double x, double y, double width, double height) {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        if (useTransform) {
            AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
            transform.scale(width / imageWidth, height / imageHeight);
            g.drawImage(image, transform, null);
        } else {
            g.drawImage(image, (int) Math.round(x), (int) Math.round(y),
                    (int) Math.round(width), (int) Math.round(height), null);
        }
    }
}
