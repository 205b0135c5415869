/*
 * Passes each change event to the owning panel's updateSelection method, so the panel reacts
 * whenever the selection changes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SelectionChangeListener implements ChangeListener {
    SelectionChangeListener(ItemListPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent ce) {

        owner.updateSelection();
    }

    final ItemListPanel owner;
}
