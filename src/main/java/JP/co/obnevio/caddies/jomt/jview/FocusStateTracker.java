/*
 * Tracks when the text component loses and regains focus, and resets the shared baseline text and
 * selection when focus comes back. On focus loss it starts an 80 ms one-shot timer in
 * owner.pendingTimer. If focus returns while that field is still set, focusGained treats it as a
 * quick return and only clears pendingText and ignoreChanges. Otherwise, client properties on the
 * component decide whether to put the caret at the end, select all, or copy the live selection.
 * While owner.updating is set, the focus-loss timer is not started and focusGained does nothing.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusStateTracker extends FocusAdapter {
    FocusStateTracker(TextSyncHandler owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent e) {
        // dirty stores whether the loss was temporary. When it is true, focusGained neither
        // selects all nor copies the selection.
        owner.dirty = e.isTemporary();
        // Any earlier timer is dropped, so at most one pending timer is running.
        if (!owner.updating && owner.pendingTimer != null) {
            owner.pendingTimer.stop();
            owner.pendingTimer = null;
        }

        // フォーカス喪失後の短時間だけ pendingTimer を残し、focusGained で即時復帰を判定する
        if (!owner.updating) {
            // The timer clears pendingTimer itself when it fires. A focus return that comes after
            // 80 ms therefore takes the full path in focusGained.
            owner.pendingTimer = new javax.swing.Timer(80, new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ev) {
                    if (owner.pendingTimer != null) {
                        owner.pendingTimer.stop();
                        owner.pendingTimer = null;
                    }
                }
            });
            owner.pendingTimer.setRepeats(false);
            owner.pendingTimer.start();
        }
    }

    public void focusGained(FocusEvent e) {
        // 更新中 (Undo/Redo 復帰中) は何もしない
        if (!owner.updating) {
            // This is read before the stop below, because the stop clears the field that marks a
            // quick return.
            boolean hadPending = (owner.pendingTimer != null);
            if (owner.pendingTimer != null) {
                owner.pendingTimer.stop();
                owner.pendingTimer = null;
            }
            if (hadPending) {
                owner.pendingText = null;
                owner.ignoreChanges = false;
                return;
            }

            owner.pendingText = null;
            owner.ignoreChanges = false;

            // 独自プロパティが指定されていればクリアし、キャレットを末尾に置く
            if (Boolean.TRUE.equals(owner.textComponent.getClientProperty("LocalUndoRedo.skipFullSelectOnNextFocus"))) {
                // The flag is cleared at once, so it affects only this one focus gain.
                owner.textComponent.putClientProperty("LocalUndoRedo.skipFullSelectOnNextFocus", null);
                String compound = (String)owner.textComponent.getClientProperty("LocalUndoRedo.undoBaseOnDirectType");
                owner.textComponent.putClientProperty("LocalUndoRedo.undoBaseOnDirectType", null);
                String currentText = owner.textComponent.getText();
                int len = currentText.length();
                owner.textComponent.setCaretPosition(len);

                // If a base text was stored, it becomes the baseline and is fully selected; for
                // example, "abc" gives 0..3. The caret is still placed at the end of the live
                // text.
                if (compound != null) {
                    owner.lastText = compound;
                    owner.selectionStart = 0;
                    owner.selectionEnd = compound.length();
                } else {
                    owner.lastText = currentText;
                    owner.selectionStart = len;
                    owner.selectionEnd = len;
                }
                owner.lastSyncedText = currentText;
                return;
            }

            // fullSelectOnFocus 指定のフィールドは、一時的なフォーカス喪失からの復帰でなければ全選択する
            String currentText = owner.textComponent.getText();
            int len = currentText.length();
            int selStart = owner.textComponent.getSelectionStart();
            int selEnd = owner.textComponent.getSelectionEnd();
            // An empty field never counts as fully selected.
            boolean isFullSelected = (len > 0 && selStart == 0 && selEnd == len);

            if (Boolean.TRUE.equals(owner.textComponent.getClientProperty("LocalUndoRedo.fullSelectOnFocus"))
                       && !isFullSelected && !owner.dirty) {
                owner.textComponent.selectAll();
                owner.lastText = owner.textComponent.getText();
                int l = owner.lastText.length();
                owner.selectionStart = 0;
                owner.selectionEnd = l;
            } else {
                // After a temporary loss, the saved baseline and selection are kept unchanged.
                if (!owner.dirty) {
                    if (!currentText.equals(owner.lastText)) {
                        owner.lastText = currentText;
                    }
                    owner.selectionStart = owner.textComponent.getSelectionStart();
                    owner.selectionEnd = owner.textComponent.getSelectionEnd();
                }
            }
            // The sync snapshot is refreshed on both branches, even when dirty left the baseline
            // alone.
            owner.lastSyncedText = owner.textComponent.getText();
        }
    }

    final TextSyncHandler owner;
}
