package JP.co.obnevio.caddies.golf.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * 図を画像に書き出すときの大きさの決まりと、描画先の描き方の設定。
 */
public class ExportImageUtil {

    /** 画像の幅の最小値 (画素)。空の図でも大きさ 0 の画像は作れないため。 */
    private static final int MINIMUM_WIDTH = 1;

    /** 図の範囲の高さに足す画素の数: 一番下の線の行。空の図でも高さが 0 になりません。 */
    private static final int EXTRA_HEIGHT = 1;

    private ExportImageUtil() {
    }

    /**
     * @return 画像の幅の最小値 (画素)
     */
    public static int getMinimumWidth() {
        return MINIMUM_WIDTH;
    }

    /**
     * @return 図の範囲の高さに足す画素の数
     */
    public static int getExtraHeight() {
        return EXTRA_HEIGHT;
    }

    /**
     * 書き出し用の描き方 (アンチエイリアス、文字のアンチエイリアス、品質優先) を設定し、
     * 描く範囲を画像の大きさに切ります。
     *
     * @param graphics 描画先
     * @param width 画像の幅 (画素)
     * @param height 画像の高さ (画素)
     */
    public static void decorate(Graphics2D graphics, int width, int height) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.clipRect(0, 0, width, height);
    }
}
