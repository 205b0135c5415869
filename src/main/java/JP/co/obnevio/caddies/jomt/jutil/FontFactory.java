/*
 * Converts between JFont and AWT Font. JFont carries the style as a string and AWT Font as style
 * bits. Underline and strikethrough exist only in JFont and are dropped when converting to AWT.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.Font;

/**
 * JFont と AWT の Font を相互に変換します。
 */
public class FontFactory {

    private FontFactory() {
    }

    /**
     * @param jfont フォント
     * @return AWT のフォント (下線と取り消し線は持ちません)
     */
    public static Font toFont(JFont jfont) {
        return new Font(jfont.getFontName(), toAwtStyle(jfont.getFontStyle()), jfont.getFontSize());
    }

    /**
     * @param font AWT のフォント
     * @return フォント
     */
    public static JFont toJFont(Font font) {
        String style;
        if (font.isBold() && font.isItalic()) {
            style = "BOLDITALIC";
        } else if (font.isBold()) {
            style = "BOLD";
        } else if (font.isItalic()) {
            style = "ITALIC";
        } else {
            style = "PLAIN";
        }
        return new JFont(font.getName(), style, font.getSize());
    }

    private static int toAwtStyle(String style) {
        if (style == null) {
            return Font.PLAIN;
        }
        int result = Font.PLAIN;
        // The substring tests are case-sensitive, so "BOLDITALIC" sets both bits (BOLD|ITALIC),
        // while an unknown or lowercase style stays PLAIN.
        if (style.indexOf("BOLD") >= 0) {
            result |= Font.BOLD;
        }
        if (style.indexOf("ITALIC") >= 0) {
            result |= Font.ITALIC;
        }
        return result;
    }
}
