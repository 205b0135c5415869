/*
 * JTree base for the project tree that can narrow its FilterableTreeModel to nodes whose element
 * or presentation holds a hyperlink without a valid target, together with their ancestors.
 * setFilter puts an InvalidHyperlinkFilter on the model. The filter's refresh walks down from the
 * root and marks each FilterableNode visible when it or any descendant is accepted, and
 * refreshView then recomputes node sizes and repaints. Nodes handed to collectNodes stay visible
 * whatever their links, and editing is blocked while a FilterCellRenderer reports editing as
 * disabled.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jview.FilterCellRenderer;
import JP.co.obnevio.caddies.jomt.jview.FilterableNode;
import JP.co.obnevio.caddies.jomt.jview.FilterableTreeModel;
import JP.co.obnevio.caddies.jomt.jview.NodeFilter;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * プロジェクトの木の土台になる JTree。見える節が変わったときに描き直す手段を持ちます。
 */
public class BaseTree extends JTree {

    /** setFilter: リンク先の無いハイパーリンクを持つ要素の節と、その先祖の節だけを見せます。 */
    public static final int INVALID_HYPERLINK = 1;

    /**
     * 空の木を作ります (モデルは後から setModel で与えます)。
     */
    public BaseTree() {
        // The cast selects the TreeModel constructor, and the null model leaves the tree empty
        // until setModel is called.
        super((javax.swing.tree.TreeModel) null);
    }

    /**
     * 描き手 (FilterCellRenderer) が編集を止めていれば、どの節も編集できません。
     */
    @Override
    public boolean isPathEditable(TreePath path) {
        TreeCellRenderer renderer = getCellRenderer();
        // Both checks must pass: the default JTree check, and, only when the renderer is a
        // FilterCellRenderer, its editing switch; other renderers never block editing.
        return super.isPathEditable(path)
                && !(renderer instanceof FilterCellRenderer && !((FilterCellRenderer) renderer).isEditingEnabled());
    }

    /**
     * 節の大きさと行の並びを計算し直して描き直します。フィルタで見える節が変わった後に呼びます。
     */
    public void refreshView() {
        // treeDidChange recomputes node bounds after visibility has changed, and revalidate and
        // repaint then bring the layout and the screen up to date.
        treeDidChange();
        revalidate();
        repaint();
    }

    /**
     * 木のモデル (FilterableTreeModel) に節のフィルタを付けます。次に節を作り直すか、モデルが
     * 変わったときに効きます。
     *
     * @param filter INVALID_HYPERLINK。ほかの値ならフィルタを外します
     */
    public void setFilter(int filter) {
        // A model that is not a FilterableTreeModel is left unchanged; any value other than
        // INVALID_HYPERLINK passes null, which removes the filter.
        if (getModel() instanceof FilterableTreeModel) {
            ((FilterableTreeModel) getModel()).setFilter(filter == INVALID_HYPERLINK ? new InvalidHyperlinkFilter() : null);
        }
    }

    /**
     * リンク先の無いハイパーリンク (Hyperlink.isValid が false) を持つ要素か図要素の節と、その先祖を
     * 見せるフィルタ。
     */
    private class InvalidHyperlinkFilter implements NodeFilter {

        /** 編集のために見せておく節。 */
        private final Set forced = new HashSet();

        @Override
        public boolean accepts(TreeNode node) {
            // The root (which has no parent) and forced nodes always pass, so the tree keeps its
            // root and the nodes kept for editing.
            if (node.getParent() == null || forced.contains(node)) {
                return true;
            }
            Object holder = ((DefaultMutableTreeNode) node).getUserObject();
            // Only PresentationHolder user objects can carry hyperlinks, so any other node is
            // rejected here, although update can still show it as an ancestor.
            if (!(holder instanceof PresentationHolder)) {
                return false;
            }
            PresentationHolder h = (PresentationHolder) holder;
            // The model element is preferred, and the presentation is used when the holder has no
            // element.
            Object owner = h.getElement() != null ? h.getElement() : h.getPresentation();
            if (owner instanceof IExObservable) {
                for (Hyperlink link : HyperlinkUtil.getHyperlinks((IExObservable) owner)) {
                    // A single link with no valid target is enough to show the node.
                    if (!link.isValid()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void refresh() {
            // The root must be a TreeNode for the recursive walk; otherwise no marks change.
            if (getModel() != null && getModel().getRoot() instanceof TreeNode) {
                update((TreeNode) getModel().getRoot());
            }
        }

        /**
         * node とその下の節の見える印を付け直します。
         *
         * @return node が見えるなら true
         */
        private boolean update(TreeNode node) {
            // The non-short-circuit |= visits every child even after visible is already true, so
            // every node's mark is recomputed.
            boolean visible = accepts(node);
            for (int i = 0; i < node.getChildCount(); i++) {
                visible |= update(node.getChildAt(i));
            }
            // Nodes that are not FilterableNode are walked but get no mark.
            if (node instanceof FilterableNode) {
                ((FilterableNode) node).setVisible(visible);
            }
            return visible;
        }

        @Override
        public void collectNodes(Collection nodes) {
            // This replaces the forced set rather than adding to it, and null simply empties it.
            forced.clear();
            if (nodes != null) {
                forced.addAll(nodes);
            }
        }
    }
}
