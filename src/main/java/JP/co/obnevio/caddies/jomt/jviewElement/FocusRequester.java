/*
 * Deferred focus request that the controller queues through the background runner while binding an
 * active component, so the text component asks for focus in its window.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import javax.swing.text.JTextComponent;

/** Requests the focus for the text component. */
class FocusRequester implements Runnable {

    final JTextComponent component;

    FocusRequester(TextInputController owner, JTextComponent component) {
        this.component = component;
    }

    @Override
    public void run() {
        JTextComponent textComp = component;
        textComp.requestFocusInWindow();
    }
}
