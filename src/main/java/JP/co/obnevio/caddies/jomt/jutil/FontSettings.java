/*
 * Bridges the font dialog and font defaults. The default comes from FontUtils. fromDialog copies
 * the name, style and size from the dialog's FontStyleSelector, then sets underline and
 * strikethrough separately because the three-argument JFont constructor does not take them.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.view.swing.FontStyleSelector;

import unnamed.SimpleStateElement;

/**
 * フォント設定ダイアログとフォントの既定値の間を取り持ちます。
 */
public class FontSettings {

    private FontSettings() {
    }

    /**
     * @return 設定ファイルの内容を考慮した既定のフォント
     */
    public static JFont getDefaultFont() {
        return FontUtils.getDefaultJFont();
    }

    /**
     * ダイアログで選ばれたフォントを返します。
     *
     * @param dialog OK で閉じたフォント設定ダイアログ
     * @return 選ばれた名前・スタイル・大きさ・下線・取り消し線のフォント
     */
    public static JFont fromDialog(SimpleStateElement dialog) {
        FontStyleSelector selector = dialog.getFontSelector();
        JFont font = new JFont(selector.getFontName(), selector.getFontStyle(), selector.getFontSize());
        font.setUnderlined(selector.isUnderlined());
        font.setStruckThrough(selector.isStruckthrough());
        return font;
    }
}
