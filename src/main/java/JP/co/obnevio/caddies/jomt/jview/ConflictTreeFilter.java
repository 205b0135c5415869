/*
 * Decides which conflict tree nodes stay visible when the tree shows changed elements only.
 * ConflictTree creates the filter, sets its two flags and calls refresh. refresh walks the
 * FilteredTreeModel breadth-first, stores the result of accepts on each FilterableTreeNode, then
 * announces a structure change from the root. A node counts as changed when either side's item map
 * has items for its element, when a displayed relation, ownership or dependency item refers to it,
 * or when a descendant qualifies.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.NodeUserObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * 衝突のあるツリーのためのノードフィルタです。
 */
class ConflictTreeFilter implements NodeFilter {
    final ConflictTree owner;
    private boolean changedOnly;
    private boolean includeRelated;

    ConflictTreeFilter(ConflictTree tree) {
        owner = tree;
        changedOnly = false;
        // With these defaults every node is shown, and once changedOnly is turned on, the
        // relevance check in isRelevant applies.
        includeRelated = true;
    }

    /**
     * フィルタ表示設定をセットします。
     * trueなら変更のあるノードだけ、falseなら全ノードが表示されます。
     *
     * @param flag true / false
     */
    public final void setChangedOnly(boolean flag) {
        changedOnly = flag;
    }

    /**
     * 競合アイテムの状態による絞り込みを行うかどうかを設定します。
     *
     * @param flag true / false
     */
    public void setIncludeRelated(boolean flag) {
        includeRelated = flag;
    }

    @Override
    public boolean accepts(TreeNode node) {
        // The root is always accepted, and every node is accepted while changedOnly is off.
        if (node.getParent() == null) {
            return true; // ルートは表示
        } else if (!changedOnly) {
            return true; // フィルタ無効
        }

        final JomtTreeNode treeNode = (JomtTreeNode) node;
        // A node with changes in its subtree must still pass isRelevant; a non-leaf without
        // changes is accepted when any child is, and a leaf without changes is hidden.
        if (hasChangeBelow(treeNode)) {
            return isRelevant(treeNode);
        } else if (!node.isLeaf()) {
            return Collections.list(node.children()).stream()
                              .map(TreeNode.class::cast)
                              .anyMatch(this::accepts);
        }
        return false;
    }

    private boolean isRelevant(JomtTreeNode node) {
        // With includeRelated off, any node with changes below passes. With it on, the node needs
        // a DependencyItem, a ConflictItem whose state is not UNCHANGED_STATE, or such an item in
        // either side's map for its element.
        if (!includeRelated) {
            return true;
        }
        var n = (NodeUserObject) node.getUserObject();
        var changeObj = n.getChangeItem();
        if (changeObj instanceof DependencyItem) {
            return true;
        }
        if (changeObj instanceof ConflictItem && !ConflictItem.UNCHANGED_STATE.equals(((ConflictItem) changeObj).getState())) {
            return true;
        }
        Object targetObj = n.getElement();
        if (hasOtherStatus(owner.getLeftItems(), targetObj)) {
            return true;
        }
        if (hasOtherStatus(owner.getRightItems(), targetObj)) {
            return true;
        }
        return false;
    }

    private boolean hasOtherStatus(Map statusMap, Object targetObject) {
        // A missing map, a missing entry or a value that is not a collection counts as no other
        // status; entries that are not ConflictItems are filtered out.
        if (statusMap == null) {
            return false;
        }
        Object connectedObject = statusMap.get(targetObject);
        if (connectedObject instanceof Collection) {
            return Iterables.any(
                    Iterables.filter((Collection<?>) connectedObject, ConflictItem.class),
                    item -> !ConflictItem.UNCHANGED_STATE.equals(item.getState()));
        }
        return false;
    }

    private boolean hasChangeBelow(JomtTreeNode parent) {
        NodeUserObject parentNode = (NodeUserObject) parent.getUserObject();
        UElement parentElement = parentNode.getElement();

        // A non-empty collection for the element in either side's map ends the search early.
        var leftChanges = owner.getLeftItems().get(parentElement);
        if (leftChanges instanceof Collection && !((Collection<?>) leftChanges).isEmpty()) {
            return true;
        }
        var rightChanges = owner.getRightItems().get(parentElement);
        if (rightChanges instanceof Collection && !((Collection<?>) rightChanges).isEmpty()) {
            return true;
        }

        // Hidden items are skipped. Relation and dependency items match by identity on their left
        // or right object, and ownership items match on the owned element of either side's
        // UElementOwnership.
        for (ConflictItem item : (List<ConflictItem>) owner.diffItems) {
            if (!item.isDisplayed()) {
                continue;
            }

            if (item instanceof RelationItem) {
                if (!(item.getLeftObject() == parentElement) && !(item.getRightObject() == parentElement)) {
                    continue;
                }

                return true;
            } else if (item instanceof OwnershipItem) {
                var fromOwn = (UElementOwnership) item.getLeftObject();
                var toOwn = (UElementOwnership) item.getRightObject();
                if (!(fromOwn.getOwnedElement() == parentElement) && !(toOwn.getOwnedElement() == parentElement)) {
                    continue;
                }

                return true;
            } else if (item instanceof DependencyItem) {
                if (!(item.getLeftObject() == parentElement) && !(item.getRightObject() == parentElement)) {
                    continue;
                }

                return true;
            }
        }

        // Recurses into every child, so each call can visit the whole subtree, and accepts repeats
        // this for each node it checks.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (hasChangeBelow((JomtTreeNode) parent.getChildAt(i))) {
                return true;
            }
        }

        return false;

    }

    @Override
    public void refresh() {
        if (owner.getModel() instanceof FilteredTreeModel) {
            updateVisibility((FilteredTreeModel) owner.getModel());
        }
    }

    /**
     * ルート以下の全ノードの表示可否を更新します。
     *
     * @param model 更新対象のツリーモデル
     */
    private void updateVisibility(DefaultTreeModel model) {
        var root = (FilterableTreeNode) model.getRoot();
        // The root is judged before the walk because breadthFirstEnumeration returns it first; the
        // loop then skips it.
        root.setVisible(accepts(root));
        var enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            var node = (FilterableTreeNode) enumeration.nextElement();
            // ルートは判定済み
            if (Objects.equals(root, node)) {
                continue;
            }
            node.setVisible(accepts(node));
        }
        // A single structure-change event from the root lets listeners reload the whole tree after
        // visibility has been updated.
        model.nodeStructureChanged(root);
    }

    /**
     * Collects nothing and leaves the given collection as it is.
     */
    @Override
    public void collectNodes(Collection nodes) {
        // 何もしません
    }
}
