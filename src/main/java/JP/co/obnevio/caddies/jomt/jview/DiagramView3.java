/*
 * Shows a generalizable element as the root of a JTree, with Supertypes and Subtypes group nodes
 * beneath it. Until a mode is chosen, only direct parents and children are listed. setMode keeps
 * one side and follows that side's chain recursively, then redraws through refresh. refresh
 * rebuilds from the root's user object, so the view stays tied to the element show last received,
 * and clears once that element has no namespace.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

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

    /** 親の階層だけを表示するモード。 */
    public static final int SUPERTYPE_MODE = 0;

    /** 子の階層だけを表示するモード。 */
    public static final int SUBTYPE_MODE = 1;

    /** 表示のモード。モードを選ぶまでは直接の親と子の両方を表示します。 */
    private int mode = -1;

    /**
     * show and clear replace the root outright instead of editing it. An empty root with no user
     * object means nothing is shown.
     */
    private final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());

    private final JTree tree = new JTree(model);

    private final JScrollPane scrollPane = new JScrollPane(tree);

    /**
     * 空のビューを作ります。
     */
    public DiagramView3() {
        // Kept hidden until show puts an element at the root, so the empty view shows no blank
        // row.
        tree.setRootVisible(false);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // Model elements are shown through PropertyView's label; other user objects, such
                // as the two group names, show as their own text.
                Object object = ((DefaultMutableTreeNode) value).getUserObject();
                Object text = object instanceof UModelElement
                    ? PropertyView.getLabel((UModelElement) object) : object;
                return super.getTreeCellRendererComponent(t, text, selected, expanded, leaf, row, hasFocus);
            }
        });
        // 親と子のどちらの階層を見せるかを選ぶメニュー (SetInhiretanceSuperType / SubType)
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Checked on both press and release because platforms differ in which of the two
                // is the popup trigger.
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopupMenu(e);
            }
        });
    }

    private void showPopupMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // A new menu is built from the project view resources on every trigger.
            new BarFactory(SystemSettings.getProjectViewResource())
                    .createPopupMenu("projectview.popupmenu.inheritance").show(tree, e.getX(), e.getY());
        }
    }

    /**
     * 表示を空にします。
     */
    public void clear() {
        // A new root without a user object also makes a later refresh clear again.
        model.setRoot(new DefaultMutableTreeNode());
    }

    /**
     * element と、その直接の親と子を表示します。SUPERTYPE_MODE なら親の階層だけを、SUBTYPE_MODE
     * なら子の階層だけをたどれるだけ表示します。
     *
     * @param element 汎化できる要素
     */
    public void show(UGeneralizableElement element) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(element);
        // With mode -1 both groups are built, and each mode leaves out the other group.
        if (mode != SUBTYPE_MODE) {
            DefaultMutableTreeNode supertypes = new DefaultMutableTreeNode(SUPERTYPES);
            root.add(supertypes);
            addRelatives(supertypes, element, true);
        }
        if (mode != SUPERTYPE_MODE) {
            DefaultMutableTreeNode subtypes = new DefaultMutableTreeNode(SUBTYPES);
            root.add(subtypes);
            addRelatives(subtypes, element, false);
        }
        model.setRoot(root);
        tree.setRootVisible(true);
        // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        // expansions and opens the whole tree.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * 表示のモードを変え、表示している要素を表示し直します。
     *
     * @param mode SUPERTYPE_MODE か SUBTYPE_MODE
     */
    public void setMode(int mode) {
        this.mode = mode;
        // The element now at the root is redrawn at once with the new mode.
        refresh();
    }

    /**
     * element の直接の親 (supertypes が true のとき) か子を node の下に加えます。モードを選んで
     * いれば、その先の親か子もたどります (一度たどった要素の下はたどりません)。
     */
    private void addRelatives(DefaultMutableTreeNode node, UGeneralizableElement element, boolean supertypes) {
        List relations = supertypes ? element.getGeneralizations() : element.getSpecializations();
        for (Iterator i = relations.iterator(); i.hasNext();) {
            UGeneralization generalization = (UGeneralization) i.next();
            UGeneralizableElement relative = supertypes ? generalization.getSupertype() : generalization.getSubtype();
            // Relations whose other end is null are skipped.
            if (relative != null) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(relative);
                node.add(child);
                // The check looks at the user objects above this node. For a cycle A→B→A, the A
                // under B is added as a leaf and the recursion stops there. With mode -1, only
                // direct relatives are listed.
                if (mode != -1 && !Arrays.asList(node.getUserObjectPath()).contains(relative)) {
                    addRelatives(child, relative, supertypes);
                }
            }
        }
    }

    /**
     * 表示している要素の親と子を今のモデルで表示し直します。要素がモデルから消えていれば空にします。
     */
    @Override
    public void refresh() {
        Object shown = ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
        // An element whose namespace is null counts as removed from the model; group names and an
        // empty root also fall through to clear.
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
