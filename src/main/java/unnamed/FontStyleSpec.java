package unnamed;

import java.awt.Font;

/**
 * 文字のフォントと飾り (下線、取り消し線) の組。
 */
public class FontStyleSpec {

    private final Font font;

    private final Decoration decoration;

    /**
     * @param font フォント
     * @param underlined 下線があれば true
     * @param struckThrough 取り消し線があれば true
     */
    public FontStyleSpec(Font font, boolean underlined, boolean struckThrough) {
        this.font = font;
        this.decoration = new Decoration(underlined, struckThrough);
    }

    /** @return フォント */
    public Font getFont() {
        return font;
    }

    /** @return 文字の飾り */
    public Decoration getDecoration() {
        return decoration;
    }

    /**
     * 文字の飾り。
     */
    public static class Decoration {

        private final boolean underlined;

        private final boolean struckThrough;

        Decoration(boolean underlined, boolean struckThrough) {
            this.underlined = underlined;
            this.struckThrough = struckThrough;
        }

        /** @return 下線があれば true */
        public boolean isUnderlined() {
            return underlined;
        }

        /** @return 取り消し線があれば true */
        public boolean isStruckThrough() {
            return struckThrough;
        }
    }
}
