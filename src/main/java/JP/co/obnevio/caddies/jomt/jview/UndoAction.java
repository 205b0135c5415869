/*
 * Undoes edits at two levels. If the text on screen still equals the baseline lastText, the
 * application-wide UndoCommand runs and the handler resyncs. Otherwise the component is reverted
 * locally to lastText, and the replaced text and selection are kept in pendingText, lastOffset and
 * lastLength for RedoAction. The local revert sets updating and reapplies the caret or selection
 * at once, on the next event-queue turn and from a 50 ms timer. Only that timer clears updating
 * and ignoreChanges.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.UndoCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

class UndoAction extends AbstractAction {
    UndoAction(TextSyncHandler owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        String oldText = owner.textComponent.getText();
        int oldStart = owner.textComponent.getSelectionStart();
        int oldEnd = owner.textComponent.getSelectionEnd();

        int lastLen = owner.lastText.length();
        // The saved selection is clamped to the baseline length; for example, a saved 4..9 on
        // "abcde" gives 4..5.
        int start = Math.min(owner.selectionStart, lastLen);
        int end = Math.min(owner.selectionEnd, lastLen);

        if (oldText.equals(owner.lastText)) {
            // スナップショットが完全一致＝コンポーネント内は未変更なので直接Undo
            if (oldStart != start || oldEnd != end) {
                // キャレット位置が不一致 → 直前の Undo からの経過時間を確認
            } else {
                // externalChange makes TextChangeTracker use up this undo's document event without
                // setting ignoreChanges.
                owner.externalChange = true;
                // lastTimestamp opens the 400 ms window checked below.
                owner.lastTimestamp = System.currentTimeMillis();
                CommandExecutor.getInstance().execute(new UndoCommand());
                owner.syncText();
                return;
            }

            // 直前の Undo から 400ms 以内なら直接Undoを実行する
            long now = System.currentTimeMillis();
            if (now - owner.lastTimestamp < 400L) {
                owner.externalChange = true;
                owner.lastTimestamp = now;
                CommandExecutor.getInstance().execute(new UndoCommand());
                owner.syncText();
                return;
            }
        }

        // 表示テキストを基準テキストに戻す（現在のテキストと選択範囲は Redo 用に保持）
        owner.pendingText = oldText;
        owner.lastOffset = oldStart;
        owner.lastLength = oldEnd;

        // updating is set before setText, so the trackers ignore the replacement.
        owner.updating = true;
        owner.textComponent.setText(owner.lastText);
        owner.selectionStart = start;
        owner.selectionEnd = end;

        final JTextComponent component = owner.textComponent;
        final boolean isSelected = start != end;
        // The caret value is -1 only when a selection is set, and that branch never reads it.
        final int caret = isSelected ? -1 : start; // 選択時は使われない

        if (isSelected) {
            owner.textComponent.setSelectionStart(start);
            owner.textComponent.setSelectionEnd(end);
        } else {
            owner.textComponent.setCaretPosition(Math.min(caret, lastLen));
        }

        Runnable syncCaret = new Runnable() {
            public void run() {
                if (isSelected) {
                    component.setSelectionStart(start);
                    component.setSelectionEnd(end);
                } else {
                    component.setCaretPosition(Math.min(caret, lastLen));
                }
            }
        };

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocusInWindow();
                syncCaret.run();


                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        syncCaret.run();
                        // タイマーで選択状態を再度適用してから更新を終了する

                        if (owner.syncTimer != null) {
                            owner.syncTimer.stop();
                        }

                        owner.syncTimer = new Timer(50, new java.awt.event.ActionListener() {
                            public void actionPerformed(java.awt.event.ActionEvent ev) {
                                syncCaret.run();
                                owner.updating = false;
                                owner.ignoreChanges = false;
                                
                                // The snapshot is set to the baseline rather than read back from
                                // the component.
                                owner.lastSyncedText = owner.lastText;
                                owner.syncTimer = null;
                            }
                        });
                        owner.syncTimer.setRepeats(false);
                        owner.syncTimer.start();
                    }
                });
            }
        });
    }

    final TextSyncHandler owner;
}
