package JP.co.obnevio.caddies.jomt.jview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * In this class, we apply the following rule.
 * <br>
 * <li>If the node is FilterableNode and the filter exists and accepts it, it is visible.
 * <li>If the node is FilterableNode and its visible is true, it is visible.
 * <li>Any other FilterableNode is invisible; nodes of other types are always visible.
 * <br>
 * Indices passed to the change, insert and remove notifications are translated
 * into indices among the visible children.
 * <br>
 */
public class FilterableTreeModel extends DefaultTreeModel {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 3734425688450909064L;

    /**
     * When set, a FilterableNode it accepts is shown even if its visible flag is false. The filter
     * can show nodes but never hides one.
     */
    private NodeFilter filter;

    public FilterableTreeModel(TreeNode rootExpl) {
        super(rootExpl, false);
    }

    public FilterableTreeModel(TreeNode rootimpl, boolean asksAllowsChildrenImpl) {
        super(rootimpl, asksAllowsChildrenImpl);
    }

    /**
     * Sets the filter.<br>
     * This only stores the filter; no event is fired.
     *
     * @param filterimpl
     */
    public void setFilter(final NodeFilter filterimpl) {
        this.filter = filterimpl;
    }

    public NodeFilter getFilter() {
        return this.filter;
    }

    /**
     * Nodes of other types always count as visible, so they keep their place among the visible
     * children.
     */
    private boolean isVisible(final TreeNode obj) {

        if (obj instanceof FilterableNode) {
            FilterableNode cast = (FilterableNode) obj;

            if (filter != null && filter.accepts(obj)) {
                return true;
            } else {
                return cast.getVisible();
            }
        }

        return true;
    }

    /**
     * Counts the visible children of a FilterableNode by walking all of them on every call. Other
     * parents use the default count.
     */
    @Override
    public int getChildCount(final Object parent) {

        if (parent instanceof FilterableNode) {
            FilterableNode castParent = (FilterableNode) parent;
            int castCount = 0;

            for (int i = 0; i < castParent.getChildCount(); ++i) {
                if (isVisible(castParent.getChildAt(i))) {
                    ++castCount;
                }
            }

            return castCount;

        }

        return super.getChildCount(parent);
    }

    /**
     * index counts visible children only. Example: with children A, hidden B, C, index 1 returns
     * C.
     */
    @Override
    public Object getChild(final Object parent, final int index) {

        if (parent instanceof FilterableNode) {
            FilterableNode castParent = (FilterableNode) parent;
            int castIndex = -1;

            for (int i = 0; i < castParent.getChildCount(); ++i) {
                TreeNode obj = castParent.getChildAt(i);

                if (!isVisible(obj)) {
                    continue;
                }

                if (++castIndex == index) {
                    return obj;
                }
            }
        }

        return super.getChild(parent, index);
    }

    /**
     * Returns the position among visible siblings, or -1 when the child is hidden or not found.
     * Children are matched by identity.
     */
    @Override
    public int getIndexOfChild(final Object parent, final Object child) {

        if (parent instanceof FilterableNode && child instanceof TreeNode) {
            FilterableNode castParent = (FilterableNode) parent;

            if (!isVisible((TreeNode) child)) {
                return -1;
            }

            int visibleCount = 0;

            for (int i = 0; i < castParent.getChildCount(); ++i) {
                TreeNode obj = castParent.getChildAt(i);

                if (obj == child) {
                    return visibleCount;
                }

                if (isVisible(obj)) {
                    ++visibleCount;
                }
            }
        }

        if (!(parent instanceof FilterableNode)) {
            return super.getIndexOfChild(parent, child);
        }

        return -1;
    }

    /**
     * If any changed child is hidden now or was hidden before, the whole structure of the parent
     * is reported, because a changed event cannot express a child appearing or disappearing.
     * Otherwise the changed children are sent with visible indices.
     */
    private void completeNodesChangedWithFilter(
            final TreeNode node, final int[] childIndices, final Map<Integer, Boolean> beforeVisibleMap, boolean shouldRefresh) {
        // refresh is requested only on the deferred path, so the filter is current before
        // visibility is checked again.
        if (shouldRefresh && filter != null) {
            filter.refresh();
        }

        // node statuses
        // existence of a hidden node
        boolean hasChangedVisible = false;

        // nodes that stay visible
        List<Integer> changedVisibleIndices = new ArrayList<>();
        List<TreeNode> changedVisibleNodes = new ArrayList<>();

        for (int index : childIndices) {

            // Out-of-range indices are skipped. On the deferred path the children may have changed
            // since the call.
            if ((index < 0) || (node.getChildCount() <= index)) {
                continue;
            }

            TreeNode changedNode = node.getChildAt(index);
            boolean afterVisible = isVisible(changedNode);

            // compare before/after visibilities
            boolean beforeVisible = beforeVisibleMap.getOrDefault(index, true);
            // A missing map entry counts as previously visible.
            if (!(afterVisible && beforeVisible)) {

                // if the node is or was hidden, the whole structure of the parent is notified
                hasChangedVisible = true;
                // One such node is enough for a structure change, so the remaining indices are not
                // examined.
                break;
            }

            // only case if visible
            if (afterVisible) {

                // change index to visible index (count only visible index before)
                int visibleIndex = 0;
                // Example: with children A, hidden B, C, a change to C at index 2 gives visible
                // index 1.
                for (int i = 0; i < index; ++i) {

                    if (isVisible(node.getChildAt(i))) {
                        ++visibleIndex;
                    }
                }

                changedVisibleIndices.add(visibleIndex);
                changedVisibleNodes.add(changedNode);
            }
        }

        // especially, if there is hasChangedVisible, just call nodeStructureChanged
        if (hasChangedVisible) {
            this.nodeStructureChanged(node);

        } else {

            // if there are visible changed nodes, call fireTreeNodesChanged
            if (!changedVisibleIndices.isEmpty()) {
                int[] convertedIndices = changedVisibleIndices.stream().mapToInt(Integer::intValue).toArray();
                this.fireTreeNodesChanged(this, getPathToRoot(node), convertedIndices, changedVisibleNodes.toArray());
            }
        }
    }

    /**
     * A null childIndices goes to the default handling. Visibility before the change is captured
     * now; with a filter, the comparison runs later on the event thread, after the filter
     * refreshes.
     */
    @Override
    public void nodesChanged(final TreeNode node, final int[] childIndices) {

        // NOTE
        // the parameter childIndices is the changed child index of parent, not index of afterwards visibels.

        if (childIndices == null) {
            super.nodesChanged(node, null);
            return;
        }
        if (listenerList == null) {
            return;
        }

        // generate before visible map
        Map<Integer, Boolean> beforeVisibleMap = new HashMap<>();
        for (int index : childIndices) {

            if ((index < 0) || (node.getChildCount() <= index)) {
                continue;
            }

            TreeNode changedNode = node.getChildAt(index);

            // get before state
            boolean beforeVisible = true;
            // For a FilterableNode, the before state is its own flag, not the filter's answer. So
            // a node shown only by the filter counts as hidden before, and always leads to a
            // structure change.
            if (changedNode instanceof FilterableNode) {
                beforeVisible = ((FilterableNode) changedNode).getVisible();
            } else {
                beforeVisible = isVisible(changedNode);
            }

            beforeVisibleMap.put(index, beforeVisible);
        }

        // invokeLater runs the comparison after the current event, with the filter refreshed
        // first. The copies keep later changes by the caller out of that run.
        if (filter != null) {

            // the node for the deferred call
            TreeNode copyNode = node;

            // a copy of the indices for the deferred call
            int[] indeies = Arrays.copyOf(childIndices, childIndices.length);

            // a copy of the map for the deferred call
            Map<Integer, Boolean> copyMap = new HashMap<>(beforeVisibleMap);

            SwingUtilities.invokeLater(() -> {
                completeNodesChangedWithFilter(copyNode, indeies, copyMap, true);
            });

        } else {
            completeNodesChangedWithFilter(node, childIndices, beforeVisibleMap, false);
        }
    }

    /**
     * Reports only visible inserted children, at their visible indices after insertion.
     * childIndices must be valid current indices, because the loop below reads each one without a
     * range check.
     */
    @Override
    public void nodesWereInserted(final TreeNode node, final int[] childIndices) {

        if (childIndices == null) {
            return;
        }
        if (listenerList == null) {
            return;
        }

        // NOTE
        // the parameter childIndices is the inserted child index of parent, not index of afterwards visibels.

        // change index to visible index
        int[] visibleChildIndices = this.mapToVisibleIndices(node, childIndices);

        // no visible index for event notify.
        if (visibleChildIndices.length <= 0) {
            return;
        }

        // if there are inserted nodes in visible area
        List<TreeNode> insertedNodes = new ArrayList<>();

        // Like the mapping above, this loop follows childIndices in order and skips hidden nodes,
        // so the two lists line up. Example: A, new X, hidden B, new Y inserted at 1 and 3 gives 1
        // and 2.
        for (int index : childIndices) {

            TreeNode obj = node.getChildAt(index);

            if (!isVisible(obj)) {
                continue;
            }

            // add nodes if it is visible
            insertedNodes.add(obj);
        }

        if (!insertedNodes.isEmpty()) {
            this.fireTreeNodesInserted(this, getPathToRoot(node), visibleChildIndices, insertedNodes.toArray());
        }
    }

    /**
     * Reports only removed children that are visible, each with its visible index before the
     * removal. removedChildren runs parallel to childIndices and must be at least as long.
     */
    @Override
    public void nodesWereRemoved(final TreeNode node, final int[] childIndices, final Object[] removedChildren) {

        if (childIndices == null || removedChildren == null) {
            return;
        }

        if (listenerList == null) {
            return;
        }

        // translate original indeies to visible ones.
        List<Integer> convertedIndices = new ArrayList<>();

        // keep removed visible nodes.
        List<TreeNode> visibleRemovedNodes = new ArrayList<>();

        for (int i = 0; i < childIndices.length; ++i) {
            TreeNode removedNode = (TreeNode) removedChildren[i];

            // A removed node's visibility is judged now, by its flag and the current filter.
            if (!isVisible(removedNode)) {
                continue;
            }

            // convert index
            int convertedIndex = mapToVisibleIndexBeforeRemoval(node, childIndices[i], childIndices, removedChildren);
            convertedIndices.add(convertedIndex);

            visibleRemovedNodes.add(removedNode);
        }

        if (!convertedIndices.isEmpty()) {

            // notify relative indices.
            int[] convertedIndexArray = convertedIndices.stream().mapToInt(Integer::intValue).toArray();
            this.fireTreeNodesRemoved(this, getPathToRoot(node), convertedIndexArray, visibleRemovedNodes.toArray());
        }
    }

    /**
     * Calculates the visible index a removed node had before the removal.
     *
     * <br><br>
     * <p>The original index passed is the index of the real child before the removal.
     * Removed nodes are looked up in removedChildren, the others in the current children.</p>
     *
     * @param node parent node
     * @param targetIndex original index
     * @param childIndices array of removed indices (in the case of deleting multiple)
     * @param removedChildren array of node being deleted (in the case of deleting multiple)
     * @return calculated index
     */
    private int mapToVisibleIndexBeforeRemoval(
            final TreeNode node, final int targetIndex, final int[] childIndices, final Object[] removedChildren) {

        // Walks the original positions below targetIndex. A removed position uses its removed
        // node; any other maps to its current index after subtracting earlier removals. Example:
        // A, B, C, D with 1 and 2 removed and target 2 counts A and B if visible.
        int visibleCount = 0;

        for (int i = 0; i < targetIndex; i++) {
            // find whether index i is one of the removed ones
            int removedIdx = -1;
            for (int k = 0; k < childIndices.length; k++) {
                if (childIndices[k] == i) {
                    removedIdx = k;
                    break;
                }
            }

            if (removedIdx != -1) {
                // removed node: count it if visible
                if (isVisible((TreeNode) removedChildren[removedIdx])) {
                    visibleCount++;
                }
            } else {
                int realIndex = i - countRemovedBefore(i, childIndices);
                if (realIndex < node.getChildCount()) {
                    TreeNode child = node.getChildAt(realIndex);
                    if (isVisible(child)) {
                        visibleCount++;
                    }
                }
            }
        }
        return visibleCount;
    }

    /**
     * Counts number of already deleted node and return a value.
     * @param currentIndex updating current index
     * @param removedIndices array of deleted index
     * @return number that you want to subtract
     */
    private int countRemovedBefore(final int currentIndex, final int[] removedIndices) {

        // Example: removed {1, 4} and current 3 give 1, so original position 3 is now child 2.
        int count = 0;

        for (int r : removedIndices) {
            if (r < currentIndex) {
                count++;
            }
        }

        return count;
    }

    /**
     * Convert a set of original indexes into visible indexes.
     * @param node parent node
     * @param indices array of original indices
     * @return converted visible index
     */
    private int[] mapToVisibleIndices(final TreeNode node, final int[] indices) {

        // Hidden and out-of-range indices are dropped, so the result can be shorter than indices.
        // Example: A, hidden B, C with {1, 2} gives {1}.
        if (indices == null) {
            return new int[0];
        }

        // get visible children list
        List<Integer> visibleIndices = new ArrayList<>();

        for (int idx : indices) {

            if (idx < 0 || idx >= node.getChildCount()) {
                continue;
            }

            TreeNode child = node.getChildAt(idx);

            if (!isVisible(child)) {
                continue;
            }

            // count visible tree
            int visibleIdx = 0;

            for (int i = 0; i < idx; i++) {

                TreeNode sibling = node.getChildAt(i);
                if (isVisible(sibling)) {
                    visibleIdx++;
                }
            }

            visibleIndices.add(visibleIdx);
        }

        return visibleIndices.stream().mapToInt(Integer::intValue).toArray();
    }
}
