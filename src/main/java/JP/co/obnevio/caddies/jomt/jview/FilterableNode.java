/*
 * Tree node with a visible flag and an enabled flag, both true when created and changed only
 * through the setters. FilterableTreeModel reads the visible flag to decide which children it
 * exposes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.tree.DefaultMutableTreeNode;

public class FilterableNode extends DefaultMutableTreeNode {

    /**
     * FilterableTreeModel reads this only when its filter is null or rejects the node.
     */
    private boolean visible;
    private boolean enabled;

    public FilterableNode() {
        super();

        visible = true; // By default
        enabled = true;
    }

    public FilterableNode(Object arg0) {
        super(arg0);

        visible = true; // By default
        enabled = true;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
