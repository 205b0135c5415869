/*
 * Runnable queued by the controller's scheduleScroll that later calls scrollCaretIntoView to bring
 * the caret into view.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * Scrolls the caret into view.
 */
class CaretScrollTask implements Runnable {

    final TextInputController owner;

    CaretScrollTask(TextInputController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollCaretIntoView();
    }
}
