/*
 * Watches keystrokes on the text component for two jobs: saving the selection just before typing
 * replaces it, and saving a Shift-based selection after the component has applied it. A printable
 * key pressed without Ctrl, Alt or Meta, while the text still equals the baseline, stores the
 * current selection and refreshes lastSyncedText. It also sets ignoreChanges and stamps
 * lastEditTime, so the other trackers stop rewriting the selection. keyPressed skips this once
 * ignoreChanges is already set, but keyTyped does not check it.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyStateTracker extends KeyAdapter {
    KeyStateTracker(TextSyncHandler owner) {
        this.owner = owner;
    }

    public void keyTyped(KeyEvent ke) {
        if (owner.updating) return;
        char keyChar = ke.getKeyChar();
        // Undefined characters and control characters such as Backspace or Enter are not treated
        // as typing.
        if (keyChar == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(keyChar)) return;
        if (!ke.isControlDown() && !ke.isAltDown() && !ke.isMetaDown()) {
            String currentText = owner.textComponent.getText();
            if (currentText.equals(owner.lastText)) {
                int currentStart = owner.textComponent.getSelectionStart();
                int currentEnd = owner.textComponent.getSelectionEnd();
                // A saved partial selection is replaced only when the component also has a
                // selection. For example, a saved 2..5 with a bare caret at 7 keeps 2..5.
                if (owner.selectionStart == owner.selectionEnd || currentStart != currentEnd) {
                    owner.selectionStart = currentStart;
                    owner.selectionEnd = currentEnd;
                }
                owner.lastSyncedText = currentText; // スナップショット更新
                owner.ignoreChanges = true;
                owner.lastEditTime = System.currentTimeMillis();
            }
        }
    }

    public void keyPressed(KeyEvent ke) {
        if (owner.updating) return;
        int keyCode = ke.getKeyCode();
            if (!owner.ignoreChanges && !ke.isControlDown() && !ke.isAltDown() && !ke.isMetaDown()) {
            char keyChar = ke.getKeyChar();
            // Letter, digit, space and numpad key codes count as typing even when the key-pressed
            // event has no defined character.
            boolean isTypedChar = (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) ||
                                 (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) ||
                                 keyCode == KeyEvent.VK_SPACE ||
                                 (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) ||
                                 (keyChar != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(keyChar));
            if (isTypedChar) {
                String currentText = owner.textComponent.getText();
                if (currentText.equals(owner.lastText)) {
                    int currentStart = owner.textComponent.getSelectionStart();
                    int currentEnd = owner.textComponent.getSelectionEnd();
                    if (owner.selectionStart == owner.selectionEnd || currentStart != currentEnd) {
                        owner.selectionStart = currentStart;
                        owner.selectionEnd = currentEnd;
                    }
                    owner.lastSyncedText = currentText; // スナップショット更新
                    owner.ignoreChanges = true;
                    owner.lastEditTime = System.currentTimeMillis();
                }
            }
        }
        // 移動keyはこの後更新
        boolean isArrow = (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT ||
            keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN ||
            keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END ||
            keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN);

        // The selection is read later through invokeLater, because the component has not yet moved
        // the selection when keyPressed runs.
        if (isArrow && ke.isShiftDown() && !owner.ignoreChanges) {
            javax.swing.SwingUtilities.invokeLater(new ShiftSelectionUpdater(this));
        }
    }

    final TextSyncHandler owner;
}
