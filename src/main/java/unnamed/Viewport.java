package unnamed;

import java.awt.Component;

/**
 * 図エディタに今見えている範囲。左上のモデル座標、倍率、見えている大きさ (画面の画素) と、
 * 図を描いている部品を持ちます。
 */
public class Viewport implements ComponentFacade {

    private final double x;

    private final double y;

    private final double scale;

    private final double viewWidth;

    private final double viewHeight;

    private final Component component;

    /**
     * @param x 見えている範囲の左上のモデルの x 座標
     * @param y 見えている範囲の左上のモデルの y 座標
     * @param scale 倍率
     * @param viewWidth 見えている幅 (画面の画素)
     * @param viewHeight 見えている高さ (画面の画素)
     * @param component 図を描いている部品 (無ければ null)
     */
    public Viewport(double x, double y, double scale, double viewWidth, double viewHeight,
            Component component) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.component = component;
    }

    /** @return 見えている範囲の左上のモデルの x 座標 */
    public double getX() {
        return x;
    }

    /** @return 見えている範囲の左上のモデルの y 座標 */
    public double getY() {
        return y;
    }

    /** @return 倍率 */
    public double getScale() {
        return scale;
    }

    /** @return 見えている幅 (画面の画素) */
    public double getViewWidth() {
        return viewWidth;
    }

    /** @return 見えている高さ (画面の画素) */
    public double getViewHeight() {
        return viewHeight;
    }

    /** @return 図を描いている部品。無ければ null */
    @Override
    public Component getComponent() {
        return component;
    }
}
