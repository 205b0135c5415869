package JP.co.obnevio.caddies.jomt.jutil;

/**
 * スタイルマップや設定に保存するフォント。名前、スタイル ("PLAIN", "BOLD", "ITALIC", "BOLDITALIC")、
 * 大きさ、下線と取り消し線を持ちます。文字列表現は "名前,スタイル,大きさ" です。
 */
public class JFont {

    private String fontName;

    private String fontStyle;

    private int fontSize;

    private boolean underlined;

    private boolean struckthrough;

    /**
     * @param fontName フォント名
     * @param fontStyle スタイル
     * @param fontSize 大きさ
     */
    public JFont(String fontName, String fontStyle, int fontSize) {
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
    }

    /**
     * "名前,スタイル,大きさ" を読みます。足りない部分や読めない大きさは "Dialog", "PLAIN", 12 にします。
     *
     * @param value 文字列表現 (null 可)
     * @return フォント
     */
    public static JFont decode(String value) {
        String name = "Dialog";
        String style = "PLAIN";
        int size = 12;
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length > 0 && parts[0].trim().length() > 0) {
                name = parts[0].trim();
            }
            if (parts.length > 1 && parts[1].trim().length() > 0) {
                style = parts[1].trim().toUpperCase();
            }
            if (parts.length > 2) {
                try {
                    size = Integer.parseInt(parts[2].trim());
                } catch (NumberFormatException e) {
                    size = 12;
                }
            }
        }
        return new JFont(name, style, size);
    }

    /** @return フォント名 */
    public String getFontName() {
        return fontName;
    }

    /** @return スタイル ("PLAIN", "BOLD", "ITALIC", "BOLDITALIC") */
    public String getFontStyle() {
        return fontStyle;
    }

    /** @return 大きさ */
    public int getFontSize() {
        return fontSize;
    }

    /** @return 下線があれば true */
    public boolean isUnderlined() {
        return underlined;
    }

    /** @param underlined 下線があれば true */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /** @return 取り消し線があれば true */
    public boolean isStruckthrough() {
        return struckthrough;
    }

    /** @param struckthrough 取り消し線があれば true */
    public void setStruckThrough(boolean struckthrough) {
        this.struckthrough = struckthrough;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JFont)) {
            return false;
        }
        JFont f = (JFont) o;
        return fontSize == f.fontSize && underlined == f.underlined && struckthrough == f.struckthrough
                && String.valueOf(fontName).equals(String.valueOf(f.fontName))
                && String.valueOf(fontStyle).equals(String.valueOf(f.fontStyle));
    }

    @Override
    public int hashCode() {
        return String.valueOf(fontName).hashCode() * 31 + fontSize;
    }

    /** @return "名前,スタイル,大きさ" */
    @Override
    public String toString() {
        return fontName + "," + fontStyle + "," + fontSize;
    }
}
