package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import javax.swing.tree.TreeNode;

/**
 * 別名表示のツリーテーブルのモデル。構造ツリーの節を行にし、木の列と別名 (タグ付き値 "alias") の
 * 列を持ちます。
 */
public class AliasTreeTableModel extends StructureTreeModel {

    private static final long serialVersionUID = 1L;

    /** 木の列。 */
    public static final int TREE_COLUMN = 0;

    /** 別名の列。 */
    public static final int ALIAS_COLUMN = 1;

    private static final String[] COLUMN_NAMES = {"Name", "Alias"};

    /**
     * @param root 根の節
     */
    public AliasTreeTableModel(TreeNode root) {
        super(root);
    }

    /**
     * @return 列の数
     */
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    /**
     * @param column 列
     * @return 列の見出し
     */
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    /**
     * @param column 列
     * @return 木の列なら TreeColumn、別名の列なら String
     */
    public Class getColumnClass(int column) {
        return column == TREE_COLUMN ? TreeColumn.class : String.class;
    }

    /**
     * @param node 行の節
     * @param column 列
     * @return 木の列なら節そのもの、別名の列なら節の要素の別名 (無ければ空文字列)
     */
    public Object getValueAt(Object node, int column) {
        if (column == TREE_COLUMN) {
            return node;
        }
        Object holder = node instanceof JomtTreeNode ? ((JomtTreeNode) node).getUserObject() : null;
        UElement element = holder instanceof PresentationHolder ? ((PresentationHolder) holder).getElement() : null;
        if (element instanceof UModelElement) {
            UTaggedValue alias = SimpleModelElement.getTaggedValue((UModelElement) element, "alias");
            if (alias != null && alias.getValue() != null) {
                return alias.getValue().getBody();
            }
        }
        return "";
    }

    /**
     * 木の列だけが編集できます (木が節の開閉と名前の編集を受けます)。
     *
     * @param node 行の節
     * @param column 列
     * @return 木の列なら true
     */
    public boolean isCellEditable(Object node, int column) {
        return column == TREE_COLUMN;
    }
}
