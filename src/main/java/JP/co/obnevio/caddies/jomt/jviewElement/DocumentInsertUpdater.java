package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * Updates the field size after an insertion and scrolls the caret into view.
 */
class DocumentInsertUpdater implements Runnable {

    final boolean inserted;
    final TextInputController owner;

    /**
     * @param inserted whether the update came from a document event
     */
    DocumentInsertUpdater(TextInputController owner, boolean inserted) {
        this.owner = owner;
        this.inserted = inserted;
    }

    @Override
    public void run() {
        // Inserts during the guard window refresh the input time, so continuous typing extends the
        // guard.
        if (inserted && owner.isRecentlyEdited()) {
            owner.markInput();
        }
        // Internal calls do nothing during the guard window or while scrolling.
        if (!inserted && (owner.isRecentlyEdited() || owner.scrolling)) {
            return;
        }
        if (inserted && owner.isRecentlyEdited()) {
            owner.updateSize();
            // Inside the guard window, the field is resized, but it scrolls only while composing.
            if (owner.composing) {
                owner.scrollCaretIntoView();
            }
            return;
        }
        if (owner.isRecentlyEdited()) return;
        owner.updateSize();
        // Internal calls resize without scrolling.
        if (inserted) owner.scrollCaretIntoView();
    }
}
