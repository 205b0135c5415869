package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * マウス操作の判定。Mac では Ctrl+クリックを右クリックとして扱い、Command キーを主な修飾キーとします。
 */
public final class MouseEventUtil {

    /** 修飾キー (Shift, Ctrl, Alt, Meta) のマスク。 */
    private static final int MODIFIER_MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
        | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK;

    private MouseEventUtil() {
    }

    /**
     * @return Mac OS なら true
     */
    static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /**
     * @param e マウスイベント
     * @return 左ボタンの操作なら true (Mac の Ctrl+クリックは除きます)
     */
    public static boolean isLeftButton(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && !(isMac() && e.isControlDown());
    }

    /**
     * @param e マウスイベント
     * @return 右ボタンの操作なら true (Mac の Ctrl+クリックを含みます)
     */
    public static boolean isRightButton(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e)
            || (isMac() && SwingUtilities.isLeftMouseButton(e) && e.isControlDown());
    }

    /**
     * @param e マウスイベント
     * @return ポップアップメニューを出すボタンの操作なら true
     */
    public static boolean isPopupButton(MouseEvent e) {
        return isRightButton(e);
    }

    /**
     * @param e マウスイベント
     * @return Meta (Command) キーを押しながらのクリックなら true。右ボタンは含みません
     */
    public static boolean isMetaClick(MouseEvent e) {
        return (e.getModifiersEx() & InputEvent.META_DOWN_MASK) != 0 && !SwingUtilities.isRightMouseButton(e);
    }

    /**
     * @param e マウスイベント
     * @return Shift, Ctrl, Alt, Meta のどれかが押されていれば true
     */
    public static boolean isModifierDown(MouseEvent e) {
        return (e.getModifiersEx() & MODIFIER_MASK) != 0;
    }

    /**
     * @param e 入力イベント
     * @return 主な修飾キー (Mac では Command、それ以外では Ctrl) が押されていれば true
     */
    public static boolean isCommandDown(InputEvent e) {
        int mask = isMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        return (e.getModifiersEx() & mask) != 0;
    }
}
