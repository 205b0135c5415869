/*
 * KeyStateTracker queues this with invokeLater, so it runs after the component has already moved
 * the selection. It copies that selection into the shared state only if the text still equals the
 * baseline and no update or typing is in progress.
 */
package JP.co.obnevio.caddies.jomt.jview;

/**
 * Shift + 移動キーの操作後に、選択範囲を記録します。
 */
class ShiftSelectionUpdater implements Runnable {
    ShiftSelectionUpdater(KeyStateTracker owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.owner.updating || owner.owner.ignoreChanges) return;
        String currentText = owner.owner.textComponent.getText();
        if (currentText.equals(owner.owner.lastText)) {
            owner.owner.selectionStart = owner.owner.textComponent.getSelectionStart();
            owner.owner.selectionEnd = owner.owner.textComponent.getSelectionEnd();
            owner.owner.lastSyncedText = currentText; // スナップショット更新
        }
    }

    final KeyStateTracker owner;
}
