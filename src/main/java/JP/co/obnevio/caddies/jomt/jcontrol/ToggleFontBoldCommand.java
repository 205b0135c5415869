/*
 * Toggles bold on the selected presentations. Whether to turn it on or off is decided from the
 * first target's font. Then only that style bit is changed in each applicable target's own font.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jutil.FontFactory;

import java.awt.Font;

/**
 * 開いている図で選択している図要素のフォントの太字を切り替えます (図エディタの
 * diagramview.action.toggle_font_bold.key)。初めの図要素が太字なら全部を太字でなくし、そうでなければ
 * 全部を太字にします。ほかのスタイルと名前・大きさはそれぞれのままです。ダイアログは出しません。
 */
public class ToggleFontBoldCommand extends SetPresentationFontCommand {

    @Override
    protected void initialize() {
        super.initialize();
        // 初めの図要素のフォント。これがあるのでフォントのダイアログは出ません
        if (targets != null && targets.length > 0) {
            // Setting font here, from the first target, is what keeps the font dialog from
            // opening.
            font = StyleSupport.getJFontWithAuto(targets[0]);
        }
    }

    @Override
    protected void applyFontToTargets() {
        // Example: a first target of PLAIN (0) & BOLD (1) gives 0, so add is true and every target
        // gets BOLD. A first target of BOLD|ITALIC (3) gives add false, so BOLD is cleared while
        // ITALIC stays.
        boolean add = (FontFactory.toFont(font).getStyle() & getToggledStyle()) == 0;
        for (int i = 0; i < targets.length; i++) {
            // Targets for which the style key does not apply are skipped and keep their font.
            if (!isApplicable(targets[i], getStyleKey())) {
                continue;
            }
            Font current = FontFactory.toFont(StyleSupport.getJFontWithAuto(targets[i]));
            int style = add ? current.getStyle() | getToggledStyle() : current.getStyle() & ~getToggledStyle();
            applyStyle(targets[i], StyleSupport.FONT_STYLE, FontFactory.toJFont(current.deriveFont(style)).getFontStyle());
        }
    }

    /**
     * @return 切り替えるスタイル (java.awt.Font の値)
     */
    protected int getToggledStyle() {
        return Font.BOLD;
    }
}
