package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ウィンドウ下部に一行のメッセージを表示するステータスバー。
 */
public class StatusBar extends JPanel {

    private final JLabel label = new JLabel(" ");

    /**
     * 空のステータスバーを作ります。
     */
    public StatusBar() {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    /**
     * メッセージを表示します。
     *
     * @param message メッセージ。null なら空にします
     */
    public void setMessage(String message) {
        label.setText(message == null || message.isEmpty() ? " " : message);
    }

    /**
     * メッセージを消します。
     */
    public void clear() {
        setMessage(null);
    }
}
