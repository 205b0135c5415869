/*
 * A text field whose refreshState moves the caret to the end immediately, then selects all the
 * text later on the event queue.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 編集開始のたびに全体を安全に選択し直すテキストフィールドです。
 * 選択はイベントキューの後ろで行うので、編集を始めたマウス操作で選択が解除されません。
 */
@SuppressWarnings("serial")
public class SafeTextField extends JTextField {

    public SafeTextField() {
        super();
    }

    public SafeTextField(final String text, final int columns) {
        super(text, columns);
    }

    /**
     * 今のテキストに合わせて状態を更新します。キャレットを末尾に置き、
     * その後テキストが変わっていなければ全体を選択します。
     */
    public void refreshState() {
        // The text is captured now, and the deferred selectAll runs only if the text is still
        // unchanged, so text edited in the meantime is not selected.
        final String text = getText();
        setCaretPosition(getDocument().getLength());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (text.equals(getText())) {
                    selectAll();
                }
            }
        });
    }
}
