/*
 * Measures text width with one shared FontRenderContext that uses the identity transform,
 * antialiasing and fractional metrics, so results do not depend on any screen; null or empty text
 * measures 0.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * 文字列の大きさを画面に依らずに計ります。
 */
public class FontUtil {

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private FontUtil() {
    }

    /**
     * @param font フォント
     * @param text 文字列
     * @return その文字列をそのフォントで描いた幅
     */
    public static double stringWidth(Font font, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return font.getStringBounds(text, CONTEXT).getWidth();
    }
}
