/*
 * Passes each change event to the owning panel's updateModel method.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ModelChangeListener implements ChangeListener {
    ModelChangeListener(ItemListPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent ce) {

        owner.updateModel();
    }

    final ItemListPanel owner;
}
