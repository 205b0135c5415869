package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * プロジェクトビューで選択されている要素の汎化構造 (直接の親と子) を表示するビュー。
 */
public class DiagramView3 implements ManagementPanel {

    /** 親をまとめる節の名前。 */
    public static final String SUPERTYPES = "Supertypes";

    /** 子をまとめる節の名前。 */
    public static final String SUBTYPES = "Subtypes";

    private final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());

    private final JTree tree = new JTree(model);

    private final JScrollPane scrollPane = new JScrollPane(tree);

    /**
     * 空のビューを作ります。
     */
    public DiagramView3() {
        tree.setRootVisible(false);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Object object = ((DefaultMutableTreeNode) value).getUserObject();
                Object text = object instanceof UModelElement
                    ? PropertyView.getLabel((UModelElement) object) : object;
                return super.getTreeCellRendererComponent(t, text, selected, expanded, leaf, row, hasFocus);
            }
        });
    }

    /**
     * 表示を空にします。
     */
    public void clear() {
        model.setRoot(new DefaultMutableTreeNode());
    }

    /**
     * element と、その直接の親と子を表示します。
     *
     * @param element 汎化できる要素
     */
    public void show(UGeneralizableElement element) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(element);
        DefaultMutableTreeNode supertypes = new DefaultMutableTreeNode(SUPERTYPES);
        for (Iterator i = element.getGeneralizations().iterator(); i.hasNext();) {
            UGeneralizableElement parent = ((UGeneralization) i.next()).getSupertype();
            if (parent != null) {
                supertypes.add(new DefaultMutableTreeNode(parent));
            }
        }
        DefaultMutableTreeNode subtypes = new DefaultMutableTreeNode(SUBTYPES);
        for (Iterator i = element.getSpecializations().iterator(); i.hasNext();) {
            UGeneralizableElement child = ((UGeneralization) i.next()).getSubtype();
            if (child != null) {
                subtypes.add(new DefaultMutableTreeNode(child));
            }
        }
        root.add(supertypes);
        root.add(subtypes);
        model.setRoot(root);
        tree.setRootVisible(true);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * 表示している要素の親と子を今のモデルで表示し直します。要素がモデルから消えていれば空にします。
     */
    @Override
    public void refresh() {
        Object shown = ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
        if (shown instanceof UGeneralizableElement && ((UGeneralizableElement) shown).getNamespace() != null) {
            show((UGeneralizableElement) shown);
        } else {
            clear();
        }
    }

    /**
     * @return ツリーを入れたスクロールペイン
     */
    public Component getComponent() {
        return scrollPane;
    }
}
