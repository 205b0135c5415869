package unnamed;

import javax.swing.JTree;

/**
 * プロジェクトの木の土台になる JTree。見える節が変わったときに描き直す手段を持ちます。
 */
public class BaseTree extends JTree {

    /**
     * 空の木を作ります (モデルは後から setModel で与えます)。
     */
    public BaseTree() {
        super((javax.swing.tree.TreeModel) null);
    }

    /**
     * 節の大きさと行の並びを計算し直して描き直します。フィルタで見える節が変わった後に呼びます。
     */
    public void refreshView() {
        treeDidChange();
        revalidate();
        repaint();
    }
}
