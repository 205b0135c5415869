/*
 * Filter used by FilterableTreeModel. Accepting a FilterableNode makes it visible whatever its own
 * flag says. The model calls refresh before deferred change notices. The default onNodeChanged and
 * reset do nothing.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.util.Collection;

import javax.swing.tree.TreeNode;

/**
 * Contains only function used by FilterableTreeModel.<br>
 *
 * <br>
 *
 * @see FilterableTreeModel
 *
 *
 */
public interface NodeFilter {

    public boolean accepts(final TreeNode node);

    public void refresh();

    public void collectNodes(Collection collection);

    default void onNodeChanged(FilterableNode Node) {
        return;
    }

    default void reset() {
        return;
    }
}
