/*
 * A panel that edits a font's family, style, size, underline and strikethrough, with an 'auto'
 * check box beside the family, style and size. The controls sit in a two-column grid that fills
 * row by row in the order they are added, so the title heads the first row and each value control
 * is paired with its auto box. Getters read straight from the controls. The auto flags are
 * independent of the values and are not changed when a value is set.
 */
package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * フォントの名前・スタイル・大きさ・下線・取り消し線を選ぶパネル。名前・スタイル・大きさには
 * 「自動」(図やプロジェクトの値に従う) の指定があります。
 */
public class FontStyleSelector extends JPanel {

    /**
     * The order matches the names that setSelectedFont produces. setFontStyle can only select one
     * of these entries.
     */
    private static final String[] STYLES = { "PLAIN", "BOLD", "ITALIC", "BOLDITALIC" };

    private final JLabel titleLabel = new JLabel();
    private final JComboBox nameBox;
    private final JComboBox styleBox = new JComboBox(STYLES);
    /**
     * Starts at 12 and runs from 1 through 999 in steps of 1.
     */
    private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 999, 1));
    private final JCheckBox nameAuto = new JCheckBox("auto");
    private final JCheckBox styleAuto = new JCheckBox("auto");
    private final JCheckBox sizeAuto = new JCheckBox("auto");
    private final JCheckBox underlined = new JCheckBox("underline");
    private final JCheckBox struckthrough = new JCheckBox("strikethrough");

    public FontStyleSelector() {
        super(new GridLayout(0, 2));
        // When the environment is headless, only 'Dialog' is offered instead of the installed
        // family names.
        String[] names = GraphicsEnvironment.isHeadless() ? new String[] { "Dialog" }
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        nameBox = new JComboBox(names);
        // The box is editable so that a family missing from the list can still be typed or kept as
        // text.
        nameBox.setEditable(true);
        add(titleLabel);
        // An empty label fills the second cell so that the title gets a row of its own.
        add(new JLabel());
        add(nameBox);
        add(nameAuto);
        add(styleBox);
        add(styleAuto);
        add(sizeSpinner);
        add(sizeAuto);
        add(underlined);
        add(struckthrough);
    }

    /** @param text 見出し */
    public void setTitleText(String text) {
        titleLabel.setText(text);
    }

    /** 名前・スタイル・大きさを AWT のフォントから設定します。 */
    public void setSelectedFont(Font font) {
        // A null font leaves every control as it was.
        if (font == null) {
            return;
        }
        setFontName(font.getName());
        // Maps the AWT style bits to STYLES names; for example, a bold italic font gives
        // BOLDITALIC.
        setFontStyle(font.isBold() && font.isItalic() ? "BOLDITALIC"
                : font.isBold() ? "BOLD" : font.isItalic() ? "ITALIC" : "PLAIN");
        setFontSize(font.getSize());
    }

    public void setFontName(String name) {
        nameBox.setSelectedItem(name);
    }

    public String getFontName() {
        Object o = nameBox.getSelectedItem();
        // Returns null when nothing is selected, otherwise the trimmed text, so ' Serif ' becomes
        // 'Serif'.
        return o == null ? null : o.toString().trim();
    }

    /** @param style "PLAIN", "BOLD", "ITALIC", "BOLDITALIC" のいずれか (大小文字は問いません) */
    public void setFontStyle(String style) {
        if (style != null) {
            // For example, ' bold ' selects BOLD. A name outside STYLES is not in the list, so the
            // non-editable box keeps its current choice.
            styleBox.setSelectedItem(style.trim().toUpperCase());
        }
    }

    public String getFontStyle() {
        return (String) styleBox.getSelectedItem();
    }

    public void setFontSize(int size) {
        sizeSpinner.setValue(Integer.valueOf(size));
    }

    public int getFontSize() {
        // The spinner value is read as a Number and narrowed to int.
        return ((Number) sizeSpinner.getValue()).intValue();
    }

    public void setFontNameAuto(boolean auto) {
        nameAuto.setSelected(auto);
    }

    public boolean isFontNameAuto() {
        return nameAuto.isSelected();
    }

    public void setFontStyleAuto(boolean auto) {
        styleAuto.setSelected(auto);
    }

    public boolean isFontStyleAuto() {
        return styleAuto.isSelected();
    }

    public void setFontSizeAuto(boolean auto) {
        sizeAuto.setSelected(auto);
    }

    public boolean isFontSizeAuto() {
        return sizeAuto.isSelected();
    }

    public void setUnderlined(boolean b) {
        underlined.setSelected(b);
    }

    public boolean isUnderlined() {
        return underlined.isSelected();
    }

    public void setStruckthrough(boolean b) {
        struckthrough.setSelected(b);
    }

    public boolean isStruckthrough() {
        return struckthrough.isSelected();
    }
}
