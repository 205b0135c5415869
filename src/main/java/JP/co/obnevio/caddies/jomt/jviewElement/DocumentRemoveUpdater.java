package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * Updates the field size after a removal and scrolls the caret into view.
 */
class DocumentRemoveUpdater implements Runnable {

    final boolean removed;
    final TextInputController owner;

    /**
     * @param removed whether the update came from a document event
     */
    DocumentRemoveUpdater(TextInputController owner, boolean removed) {
        this.owner = owner;
        this.removed = removed;
    }

    @Override
    public void run() {
        // Internal calls do nothing during the guard window or while scrolling.
        if (!removed && (owner.isRecentlyEdited() || owner.scrolling)) {
            return;
        }
        // A removal inside the guard window neither resizes nor scrolls.
        if (owner.isRecentlyEdited()) return;
        owner.updateSize();
        if (removed) owner.scrollCaretIntoView();
    }
}
