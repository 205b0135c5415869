/*
 * Adds nothing to StructureTreeModel; only its runtime type sets the hierarchy tree apart from the
 * structure tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.tree.TreeNode;

/**
 * 継承ツリーのモデル。構造ツリーと同じ節を作りますが、ユースケース記述の節は作りません
 * (StructureTreeModel がこの型で見分けます)。
 */
public class HierarchyTreeModel extends StructureTreeModel {

    private static final long serialVersionUID = 1L;

    /**
     * @param root 根の節
     */
    public HierarchyTreeModel(TreeNode root) {
        super(root);
    }
}
