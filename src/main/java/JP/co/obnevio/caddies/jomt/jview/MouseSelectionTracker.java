/*
 * After a mouse release, saves the component's selection into the shared TextSyncHandler state. It
 * does this once right away and again from a 20 ms one-shot timer, so a selection the component
 * settles after the event is also caught. Both saves are skipped during code-driven updates or
 * while typing has set ignoreChanges.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseSelectionTracker extends MouseAdapter {
    MouseSelectionTracker(TextSyncHandler owner) {
        this.owner = owner;
    }

    public void mouseReleased(MouseEvent me) {
        if (owner.updating || owner.ignoreChanges) return;
        String currentText = owner.textComponent.getText();
        // The immediate save also requires lastSyncedText to match. The timer save only needs the
        // text to equal the baseline.
        if (currentText.equals(owner.lastText) && currentText.equals(owner.lastSyncedText)) {
            int currentStart = owner.textComponent.getSelectionStart();
            int currentEnd = owner.textComponent.getSelectionEnd();
            // A saved partial range is overwritten only by another range, never by a bare caret.
            if (owner.selectionStart == owner.selectionEnd || currentStart != currentEnd) {
                owner.selectionStart = currentStart;
                owner.selectionEnd = currentEnd;
                owner.lastSyncedText = currentText;
            }
        }

        // A pending save from an earlier release is stopped, so rapid clicks leave a single timer.
        if (owner.selectionTimer != null) {
            owner.selectionTimer.stop();
        }

        owner.selectionTimer = new javax.swing.Timer(20, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ev) {
                if (!owner.updating && !owner.ignoreChanges) {
                    String text = owner.textComponent.getText();
                    if (text.equals(owner.lastText)) {
                        int currentStart = owner.textComponent.getSelectionStart();
                        int currentEnd = owner.textComponent.getSelectionEnd();
                        int textLen = text.length();
                        // 選択範囲を保持中にキャレットが末尾にある場合は上書きしない
                        if (currentStart == currentEnd && currentStart == textLen && owner.selectionStart != owner.selectionEnd) {
                            return;
                        }
                        if (owner.selectionStart == owner.selectionEnd || currentStart != currentEnd) {
                            owner.selectionStart = currentStart;
                            owner.selectionEnd = currentEnd;
                            owner.lastSyncedText = text;
                        }
                    }
                }
                // The field is cleared on every path, including the early return above.
                owner.selectionTimer = null;
            }
        });
        owner.selectionTimer.setRepeats(false);
        owner.selectionTimer.start();
    }

    final TextSyncHandler owner;
}
