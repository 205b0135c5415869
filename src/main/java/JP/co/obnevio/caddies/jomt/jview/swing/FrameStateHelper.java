/*
 * Locks a frame by installing a transparent glass pane that swallows mouse and key input and shows
 * a wait cursor. register must run before setLocked or isLocked give this behaviour, because both
 * act on whatever glass pane the frame has. Null frames are ignored everywhere.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * フレームのロック。ロック中は透明なガラスペインがマウスとキーの入力を受け止め、待ちカーソルを出します。
 */
class FrameStateHelper {

    /**
     * フレームにロック用のガラスペインを付けます。
     *
     * @param frame フレーム
     */
    void register(JFrame frame) {
        if (frame == null) {
            return;
        }
        JPanel glass = new JPanel();
        glass.setOpaque(false);
        // The empty listeners make the glass pane receive mouse and key events, so those events
        // never reach the components beneath it.
        glass.addMouseListener(new MouseAdapter() { });
        glass.addMouseMotionListener(new MouseAdapter() { });
        glass.addKeyListener(new KeyAdapter() { });
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        frame.setGlassPane(glass);
    }

    /**
     * @param frame フレーム
     * @return ロック中なら true
     */
    boolean isLocked(JFrame frame) {
        // Locking is shown only by the glass pane's visibility, so a null frame reads as unlocked.
        return frame != null && frame.getGlassPane().isVisible();
    }

    /**
     * @param frame フレーム
     * @param locked ロックするなら true
     */
    void setLocked(JFrame frame, boolean locked) {
        if (frame == null) {
            return;
        }
        JComponent glass = (JComponent) frame.getGlassPane();
        glass.setVisible(locked);
        if (locked) {
            // Focus moves to the glass pane so key strokes go to its empty key listener instead of
            // the focused field beneath.
            glass.requestFocusInWindow();
        }
    }
}
