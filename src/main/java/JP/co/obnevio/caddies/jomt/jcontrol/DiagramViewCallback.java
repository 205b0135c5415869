/*
 * Answers the diagram editor's question about which line shape to draw by looking up a preference
 * key chosen by the kind of the held view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 図エディタに線の種類を教えるコールバック。{@link DiagramModeManager#setDiagramName} が図エディタに登録します。
 * 線の種類は、図の種類ごとの設定 (uml.&lt;種類&gt;.line_shape.selected) から読みます。
 */
public class DiagramViewCallback {

    private final DiagramView view;

    /**
     * @param manager 登録したモードの管理
     * @param view 図エディタ
     */
    public DiagramViewCallback(DiagramModeManager manager, DiagramView view) {
        this.view = view;
    }

    /**
     * @return 図の種類の線の種類の設定。設定の無い種類の図なら null
     */
    public String getLineType() {
        String key = DiagramModeManager.getLineShapeSelectionKey(view);
        // Returns null when the diagram kind has no key or no preferences are loaded.
        return key != null && AppContext.preferences != null ? AppContext.preferences.getString(key) : null;
    }
}
