/*
 * Draws each row of the referenced-model tree. Default rendering runs first. Rows whose node holds
 * a ReferModelNode then get its name2 text and a color for its state.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 参照モデル管理ダイアログのツリーの行を、ファイル名と状態の色 (更新要は橙、削除は灰、循環は赤) で描く。
 */
class ReferTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    final ReferedModelManagementDialog dialog;

    ReferTreeCellRenderer(ReferedModelManagementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call sets the default text, icon and selection colors, and the settings made
        // after it override them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Values that are not DefaultMutableTreeNode give null, so those rows keep the default
        // rendering.
        Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (node instanceof ReferModelNode) {
            ReferModelNode refer = (ReferModelNode) node;
            setText(refer.getName2());
            // Selected rows keep the selection foreground from super, and states other than 1, 2
            // and 3 keep the default color.
            if (!selected) {
                int state = refer.getState();
                if (state == 1) {
                    setForeground(ReferedModelManagementDialog.orangeColor);
                } else if (state == 2) {
                    setForeground(ReferedModelManagementDialog.grayColor);
                } else if (state == 3) {
                    setForeground(ReferedModelManagementDialog.redColor);
                }
            }
        }
        // The renderer is itself the label component, and it is reconfigured and reused for every
        // row.
        return this;
    }
}
