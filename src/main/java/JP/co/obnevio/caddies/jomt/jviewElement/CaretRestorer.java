package JP.co.obnevio.caddies.jomt.jviewElement;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Restores the caret or selection after scrolling.
 * <p>
 * Caret and focus listeners are detached meanwhile; afterwards the scrolling flag is
 * cleared, focus events are ignored until the next event cycle and a pending scroll is run.
 * </p>
 */
class CaretRestorer implements Runnable {

    final JTextComponent component;
    final boolean hadSelection;
    final int savedStart;
    final int savedEnd;
    final TextInputController owner;

    /**
     * Capture the caret or selection state so it can be restored later.
     */
    CaretRestorer(TextInputController owner, JTextComponent component,
            boolean hadSelection, int savedStart, int savedEnd) {
        this.owner = owner;
        this.component = component;
        this.hadSelection = hadSelection;
        this.savedStart = savedStart;
        this.savedEnd = savedEnd;
    }

    @Override
    public void run() {
        // Listeners are detached so the caret moves below trigger no hint, scroll or focus
        // handling.
        this.owner.unregisterCaretListener();
        component.removeFocusListener(this.owner);
        try {
            if (hadSelection) {
                // The selection is restored from low to high, so the caret ends at the larger end
                // whatever its original direction.
                component.setCaretPosition(Math.min(savedStart, savedEnd));
                component.moveCaretPosition(Math.max(savedStart, savedEnd));
            } else {
                // Without a selection, the caret never moves back. Example: saved 5 and current 7
                // gives 7.
                int currentSize = component.getCaret().getDot();
                component.setCaretPosition(Math.max(savedStart, currentSize));
            }
        } catch (IllegalArgumentException e) {
            TextInputController.log.trace("Invalid caret position during scroll restore", e);
        } catch (Exception e) {
            TextInputController.log.warn("Unexpected exception while restoring caret position", e);
        } finally {
            // Cleared in finally so a failed restore cannot leave scrolling stuck on.
            owner.scrolling = false;

            owner.restoring = true;
            // The focus listener is re-added only when active. registerCaretListener checks active
            // itself.
            if (owner.active) {
                component.addFocusListener(this.owner);
            }
            owner.registerCaretListener();
            // Cleared in a later event so that focus events caused by the restore are ignored.
            SwingUtilities.invokeLater(() -> owner.restoring = false);

            // Run after scrolling is cleared, so the pending request is not deferred again.
            if (owner.scrollPending) {
                owner.scrollPending = false;
                owner.scheduleScroll();
            }
        }
    }
}
