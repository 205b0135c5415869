/*
 * Puts back the text that the last local undo replaced, which is held in owner.pendingText,
 * together with its selection. If there is no pending text, it runs the application-wide
 * RedoCommand instead. While restoring, it sets updating so the trackers ignore the change made by
 * the code. It reapplies the selection at once, on the next event-queue turn and from a 50 ms
 * timer, and only that timer clears updating.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.RedoCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

class RedoAction extends AbstractAction {
    RedoAction(TextSyncHandler owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        if (owner.pendingText == null) {
            CommandExecutor.getInstance().execute(new RedoCommand());
            return;
        }

        owner.updating = true;
        String redoTarget = owner.pendingText;
        final JTextComponent textComponent = owner.textComponent;
        textComponent.setText(owner.pendingText);

        int len = owner.pendingText.length();
        // lastOffset and lastLength hold the selection start and end saved by UndoAction. Both are
        // clamped to the restored text; for example, pending "abc" with lastOffset 5 gives 3.
        final int start = Math.min(owner.lastOffset, len);
        final int end = Math.min(owner.lastLength, len);
        // This is cleared before the async steps, so a second redo goes down the command path.
        owner.pendingText = null;

        final JTextComponent component = owner.textComponent;
        // When the restored text equals the baseline, the timer leaves ignoreChanges as it was.
        final boolean isPendingApplied = redoTarget.equals(owner.lastText);

        Runnable syncCaret = new Runnable() {
            public void run() {
                component.setSelectionStart(start);
                component.setSelectionEnd(end);
            }
        };

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocusInWindow();
                syncCaret.run();


                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        syncCaret.run();


                        // An earlier sync timer, for example one from an undo, is stopped so it
                        // cannot clear updating too early.
                        if (owner.syncTimer != null) {
                            owner.syncTimer.stop();
                        }

                        owner.syncTimer = new javax.swing.Timer(50, new java.awt.event.ActionListener() {
                            public void actionPerformed(java.awt.event.ActionEvent ev) {
                                syncCaret.run();
                                owner.updating = false;


                                if (!isPendingApplied) {
                                    owner.ignoreChanges = false;
                                }

                                // The snapshot is read from the component after the final
                                // selection pass.
                                owner.lastSyncedText = textComponent.getText();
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
