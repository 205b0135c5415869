package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.event.KeyEvent;

/**
 * キー操作の判定。
 */
public final class KeyEventUtil {

    private KeyEventUtil() {
    }

    /**
     * @param e キーイベント
     * @return 主な修飾キー (Mac では Command、それ以外では Ctrl) が押されていれば true
     */
    public static boolean isPrimaryCommandDown(KeyEvent e) {
        return MouseEventUtil.isCommandDown(e);
    }
}
