/*
 * Repaints the main window's frame, reached through the shared application context; each entry
 * point ends in update(), which does nothing when the context, main frame or frame is missing.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.awt.Frame;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 図を変更したコマンドが、変更の後に画面を描き直させる窓口。
 * 画面が無いとき (バッチ、API) は何もしない。
 */
public class DiagramUpdater {

    /**
     * 変更を画面に知らせる。
     * @param notify 知らせるなら true。false なら何もしない
     */
    public void refreshView(boolean notify) {
        if (notify) {
            update();
        }
    }

    /**
     * 変更した要素を画面に反映する。
     * @param target 変更した要素
     */
    public void update(Object target) {
        // The target is ignored, so any change repaints the whole frame.
        update();
    }

    /**
     * メインウィンドウを描き直す。
     */
    public void update() {
        ApplicationContext context = AppContext.applicationContext;
        if (context == null || context.getMainFrame() == null) {
            return;
        }
        Frame frame = context.getMainFrame().getFrame();
        if (frame != null) {
            frame.repaint();
        }
    }
}
