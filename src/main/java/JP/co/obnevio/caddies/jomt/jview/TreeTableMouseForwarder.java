/*
 * Passes each mouse release on the table to the tree as the same event object, with the table's
 * coordinates unchanged.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeTableMouseForwarder extends MouseAdapter {
    
    final AliasTreeTable owner;

    TreeTableMouseForwarder(AliasTreeTable owner) {
        super();
        this.owner = owner;
    }
    
    public void mouseReleased(MouseEvent mouseevent) {
        owner.tree.dispatchEvent(mouseevent);
    }
}
