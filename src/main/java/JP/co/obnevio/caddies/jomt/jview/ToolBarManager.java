package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingToolbar;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicToolBarUI;

import unnamed.ToolBarHost;

/**
 * エディタの道具バーとメインウィンドウの道具バーの表示を、現在のエディタに合わせます。
 */
public class ToolBarManager {

    /** ウィンドウごとの文字の編集バー。 */
    private final Map textToolbars = new HashMap();

    /**
     * @param frame ウィンドウ
     * @return そのウィンドウの文字の編集バー (初めてなら作ります)
     */
    public SwingToolbarPeer getToolbar(Frame frame) {
        SwingToolbarPeer toolbar = (SwingToolbarPeer) textToolbars.get(frame);
        if (toolbar == null) {
            toolbar = new SwingToolbar(frame);
            textToolbars.put(frame, toolbar);
        }
        return toolbar;
    }

    /**
     * 現在でなくなったエディタの道具バーを画面から下げます: 浮いていればエディタに戻します。
     *
     * @param editor エディタ
     */
    public void removeToolBar(EditableElement editor) {
        ToolBarHost host = editor != null ? editor.getToolBarHost() : null;
        ToolBarUI ui = host != null ? host.getToolBarUI() : null;
        if (ui instanceof BasicToolBarUI && ((BasicToolBarUI) ui).isFloating()) {
            ((BasicToolBarUI) ui).setFloating(false, null);
        }
    }

    /**
     * メインウィンドウのメニューと道具バーのボタンの有効状態を、今のアクションの状態に合わせます。
     */
    public void updateToolBars() {
        ManagementView window = AppContext.applicationContext != null
                ? AppContext.applicationContext.getMainFrame() : null;
        if (window != null && window.getBarManager() != null) {
            window.getBarManager().update();
        }
    }

    /**
     * 図エディタが開いたり現在のエディタになったとき、メニューと道具バーのボタンの有効状態を合わせます。
     *
     * @param view 現在の図エディタ (なければ null)
     */
    public void update(DiagramView view) {
        updateToolBars();
    }
}
