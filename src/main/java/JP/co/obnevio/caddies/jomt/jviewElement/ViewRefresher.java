package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * Refreshes the field after an input method change.
 * <p>
 * The size is updated only when no text is being composed; the caret is then scrolled into view.
 * </p>
 */
class ViewRefresher implements Runnable {

    final boolean refresh;
    final TextInputController owner;

    /**
     * @param refresh whether the input method held uncommitted text
     */
    ViewRefresher(TextInputController owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // refresh true means text is being composed. The size is then left unchanged, but the
        // scroll always runs.
        if (!refresh) owner.updateSize();
        owner.scrollCaretIntoView();
    }
}
