/*
 * Font command for presentations. initialize falls back to the open diagram's selection, the first
 * target supplies the style that is shown, and applyFontToTargets writes the name, style, size,
 * underline and strikethrough styles to each applicable target. The auto flags pass null for name,
 * style or size. When showProgress is set, a wait cursor covers the main frame during this work.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 図要素にフォントを設定します。対象を与えなければ、開いている図で選択されている図要素が対象です。
 * 「自動」の指定がある名前・スタイル・大きさは図要素から消し、図やプロジェクトの値に従わせます。
 */
public class SetPresentationFontCommand extends SetFontCommand {

    private boolean showProgress = true;

    /**
     * @param show 適用中に待ちカーソルを示すなら true
     */
    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    @Override
    protected void initialize() {
        if (targets == null) {
            // Targets are filled only when none were given. A view with no selection leaves
            // targets null or empty, which makes isExecutable false.
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                targets = view.getSelectedPresentations();
            }
        }
    }

    @Override
    protected boolean isExecutable() {
        return targets != null && targets.length > 0;
    }

    @Override
    protected IStyleMapOwner getStyleOwner() {
        // This relies on isExecutable having confirmed at least one target. The first target's
        // styles stand for the whole selection.
        return targets[0];
    }

    @Override
    protected String getDialogTitle() {
        return SystemSettings.getInstance().getString("ui.font.presentation");
    }

    @Override
    protected JFont createFont() {
        // The font field is returned as it is; no new font is built.
        return font;
    }

    @Override
    protected void applyFontToTargets() {
        java.awt.Component main = null;
        if (showProgress && AppContext.applicationContext != null
                && AppContext.applicationContext.getMainFrame() != null) {
            Object c = AppContext.applicationContext.getMainFrame().getComponent();
            // When getComponent is not an AWT component, the cursor is not changed.
            main = c instanceof java.awt.Component ? (java.awt.Component) c : null;
        }
        // The previous cursor is saved here and restored in finally, even if applying a style
        // throws.
        java.awt.Cursor old = main == null ? null : main.getCursor();
        if (main != null) {
            main.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        }
        try {
            for (int i = 0; i < targets.length; i++) {
                IStyleMapOwner owner = targets[i];
                // Targets that isApplicable rejects for the style key are left untouched.
                if (!isApplicable(owner, getStyleKey())) {
                    continue;
                }
                applyStyle(owner, StyleSupport.FONT_NAME, fontNameAuto ? null : appliedFont.getFontName());
                applyStyle(owner, StyleSupport.FONT_STYLE, fontStyleAuto ? null : appliedFont.getFontStyle());
                applyStyle(owner, StyleSupport.FONT_SIZE,
                        fontSizeAuto ? null : String.valueOf(appliedFont.getFontSize()));
                // Underline and strikethrough have no auto option and are always written as "true"
                // or "false".
                applyStyle(owner, StyleSupport.FONT_UNDERLINED, String.valueOf(appliedFont.isUnderlined()));
                applyStyle(owner, StyleSupport.FONT_STRUCKTHROUGH,
                        String.valueOf(appliedFont.isStruckthrough()));
            }
        } finally {
            if (main != null) {
                main.setCursor(old);
            }
        }
    }
}
