/*
 * Uses its superclass's toggle with the ITALIC bit, so bold stays as it is in each target.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.awt.Font;

/**
 * 開いている図で選択している図要素のフォントの斜体を切り替えます (図エディタの
 * diagramview.action.toggle_font_italic.key)。切り替え方は {@link ToggleFontBoldCommand} と同じです。
 */
public class ToggleFontItalicCommand extends ToggleFontBoldCommand {

    @Override
    protected int getToggledStyle() {
        return Font.ITALIC;
    }
}
