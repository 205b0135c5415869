package unnamed;

import java.awt.Graphics2D;

/**
 * 図を描く先。画面のキャンバスでも、画像の書き出し (PNG のイメージ、SVG の生成器) でも、
 * 図の要素はこれが包む Graphics2D に描かれます。
 */
public class GraphicsWrapper {

    private final Graphics2D graphics;

    /**
     * @param graphics 描く先
     */
    public GraphicsWrapper(Graphics2D graphics) {
        this.graphics = graphics;
    }

    /**
     * @return 描く先
     */
    public Graphics2D getGraphics() {
        return graphics;
    }
}
