/*
 * Dialog base that closes on Esc: each time it is shown it registers itself as key listener on the
 * root pane and every component under it, and keyPressed hides and disposes it on VK_ESCAPE.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.JDialog;

/**
 * ダイアログの基底クラス。<br>
 * 表示時にダイアログ内のコンポーネントへキーリスナーとして自分を登録し、
 * Esc キーでダイアログを閉じます。
 */
public class BaseDialog extends JDialog implements KeyListener {

    private static final long serialVersionUID = 1L;

    /**
     * @param owner 親フレーム
     * @param modal モーダルにする場合 true
     */
    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * @param owner 親ダイアログ
     * @param modal モーダルにする場合 true
     */
    public BaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * 表示する前に、ダイアログ内のコンポーネントへキーリスナーを登録します。
     *
     * @param visible 表示する場合 true
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Key events go to the focused component, so the listener is put on every descendant;
            // components added after showing are covered only at the next show.
            installKeyListener(getRootPane());
        }
        super.setVisible(visible);
    }

    private void installKeyListener(Component component) {
        // The check keeps repeated shows from registering the dialog twice on one component.
        if (!Arrays.asList(component.getKeyListeners()).contains(this)) {
            component.addKeyListener(this);
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                installKeyListener(children[i]);
            }
        }
    }

    /**
     * キーが押されたときの処理。Esc キーでダイアログを閉じます。
     *
     * @param e キーイベント
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Only the dialog is closed; subclasses that record a result, such as AdminDialog,
            // keep their default result.
            setVisible(false);
            dispose();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    /** {@inheritDoc} */
    @Override
    public void keyTyped(KeyEvent e) {
    }
}
