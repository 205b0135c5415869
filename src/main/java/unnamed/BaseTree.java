package unnamed;

import JP.co.obnevio.caddies.jomt.jview.FilterCellRenderer;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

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
     * 描き手 (FilterCellRenderer) が編集を止めていれば、どの節も編集できません。
     */
    @Override
    public boolean isPathEditable(TreePath path) {
        TreeCellRenderer renderer = getCellRenderer();
        return super.isPathEditable(path)
                && !(renderer instanceof FilterCellRenderer && !((FilterCellRenderer) renderer).isEditingEnabled());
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
