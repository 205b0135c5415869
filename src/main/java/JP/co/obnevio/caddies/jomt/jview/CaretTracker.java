/*
 * Saves the caret and selection into the shared TextSyncHandler state each time the caret moves.
 * It does this only while the text on screen still equals the baseline lastText and no update
 * driven by the code is running. The guards below stop a saved partial selection from being
 * overwritten by caret jumps that follow typing or a focus change.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretTracker implements CaretListener {
    CaretTracker(TextSyncHandler owner) {
        this.owner = owner;
    }

    public void caretUpdate(CaretEvent ce) {
        // 自動更新中は状態を上書きしない
        if (owner.updating) return;
        String currentText = owner.textComponent.getText();
        // テキストが基準テキストと異なる場合は何もしない
        if (!currentText.equals(owner.lastText)) {
            return;
        }
        int currentStart = owner.textComponent.getSelectionStart();
        int currentEnd = owner.textComponent.getSelectionEnd();
        int currentLen = currentText.length();

        // 入力直後 (600ms 以内) に末尾へ移動したキャレットは無視
        boolean isCaretNowAtEnd = (currentStart == currentEnd && currentStart == currentLen);
        boolean isLastSelected = (owner.selectionStart != owner.selectionEnd);
        // Example: with a saved selection of 2..5, a caret that jumps to the end of the text less
        // than 600 ms after the last edit leaves 2..5 in place.
        if (isCaretNowAtEnd && isLastSelected && System.currentTimeMillis() - owner.lastEditTime < 600L) {
            return;
        }

        // 部分選択を保持しているときに、キャレットが先頭へ移動した、または全選択になった場合は上書きしない
        boolean isFullSelected = (currentStart == 0 && currentEnd == currentLen);
        boolean isLastPartialSelected = isLastSelected && (owner.selectionStart != 0 || owner.selectionEnd != currentLen);
        boolean isJustCaretMove = (currentStart == currentEnd && currentStart == 0) || isFullSelected;

        // A full selection counts here as a jump, so it cannot replace a saved partial range such
        // as 1..3 on a 6-character text.
        if (isLastPartialSelected && isJustCaretMove) {
            return;
        }

        // ignoreChanges 中は選択範囲を更新しない
        if (!owner.ignoreChanges) {
            owner.selectionStart = currentStart;
            owner.selectionEnd = currentEnd;
            owner.lastSyncedText = currentText;
        }
    }

    final TextSyncHandler owner;
}
