/*
 * A bottom panel with a message label filling the center and a 0 to 100 progress bar at the east
 * edge. Callers drive the bar directly through getProgressBar.
 */
package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * ウィンドウ下部に一行のメッセージと、長い処理の進み具合 (0 から 100) を表示するステータスバー。
 */
public class StatusBar extends JPanel {

    private final JLabel label = new JLabel(" ");

    private final JProgressBar progressBar = new JProgressBar(0, 100);

    /**
     * 空のステータスバーを作ります。
     */
    public StatusBar() {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
    }

    /**
     * @return 進み具合の表示
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * メッセージを表示します。
     *
     * @param message メッセージ。null なら空にします
     */
    public void setMessage(String message) {
        // Null or empty text becomes a single space, so the label keeps the height of one line of
        // text.
        label.setText(message == null || message.isEmpty() ? " " : message);
    }

    /**
     * メッセージを消します。
     */
    public void clear() {
        setMessage(null);
    }
}
