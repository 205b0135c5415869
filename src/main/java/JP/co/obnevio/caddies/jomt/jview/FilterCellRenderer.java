/*
 * A tree renderer that stores an alias flag and an editing flag for others to read, and greys out
 * nodes that the tree or a filter has disabled.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 構造ツリーの節の描き手。フィルタで使えなくなった節 (FilterableNode.getEnabled が false) は
 * 使えない色で描きます。別名を見せるかどうかを木に教えます。
 */
public class FilterCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private final boolean aliasShown;

    /** 節の名前を編集できるなら true。 */
    private boolean editingEnabled = true;

    /**
     * @param aliasShown ユースケースとクラスの節に別名を見せるなら true
     */
    public FilterCellRenderer(boolean aliasShown) {
        this.aliasShown = aliasShown;
    }

    /**
     * @return ユースケースとクラスの節に別名を見せるなら true
     */
    public boolean isAliasShown() {
        return aliasShown;
    }

    /**
     * @param editingEnabled 節の名前を編集できるなら true (プロジェクトの節だけを選んでいるときは false)
     */
    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    /**
     * @return 節の名前を編集できるなら true
     */
    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // This is set on every call because one renderer component is reused for every row. A node
        // is dimmed when the tree is disabled or when it is a FilterableNode whose getEnabled is
        // false; other nodes follow only the tree.
        setEnabled(tree.isEnabled() && (!(value instanceof FilterableNode) || ((FilterableNode) value).getEnabled()));
        return this;
    }
}
