package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.View;

/**
 * プロジェクトのモデルを所有関係の木で表示する構造ツリー。選択したものを SelectionManager と
 * プロパティビューに知らせます。
 */
public class TreeView implements TreeSelectionListener, View {

    private final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());

    private final JTree tree = new JTree(model);

    private final JScrollPane scrollPane = new JScrollPane(tree);

    private PropertyView propertyView;

    /** プロジェクトビューで選択されているタブなら true。 */
    private boolean active;

    /**
     * 空のツリーを作ります。
     */
    public TreeView() {
        tree.setRootVisible(true);
        tree.setCellRenderer(new ElementRenderer());
        tree.addTreeSelectionListener(this);
    }

    /**
     * @param propertyView 選択したものを表示するプロパティビュー
     */
    public void setPropertyView(PropertyView propertyView) {
        this.propertyView = propertyView;
    }

    /**
     * プロジェクトのモデルを読み直します。
     *
     * @param store プロジェクトのストア。null なら空にします
     */
    public void reload(JomtEntityStore store) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (store != null && store.getRootModel() != null) {
            root = createNode(store.getRootModel());
        }
        model.setRoot(root);
        tree.expandRow(0);
        SelectionManager.getInstance().setSelectedObjects(null);
    }

    /**
     * プロジェクトのモデルで木を作り直し、開いていた節と選択していた節を戻します。
     * 選択を戻しても SelectionManager には知らせません。
     *
     * @param store プロジェクトのストア。null なら空にします
     */
    public void rebuild(JomtEntityStore store) {
        List expanded = new ArrayList();
        Enumeration paths = tree.getExpandedDescendants(new TreePath(model.getRoot()));
        while (paths != null && paths.hasMoreElements()) {
            expanded.add(((DefaultMutableTreeNode) ((TreePath) paths.nextElement()).getLastPathComponent())
                    .getUserObject());
        }
        List selected = new ArrayList();
        for (Object path : getSelectedPaths()) {
            selected.add(((DefaultMutableTreeNode) ((TreePath) path).getLastPathComponent()).getUserObject());
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (store != null && store.getRootModel() != null) {
            root = createNode(store.getRootModel());
        }
        tree.removeTreeSelectionListener(this);
        try {
            model.setRoot(root);
            tree.expandRow(0);
            List selection = new ArrayList();
            Enumeration nodes = root.breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                Object object = node.getUserObject();
                if (object != null && expanded.contains(object)) {
                    tree.expandPath(new TreePath(node.getPath()));
                }
                if (object != null && selected.contains(object)) {
                    selection.add(new TreePath(node.getPath()));
                }
            }
            tree.setSelectionPaths((TreePath[]) selection.toArray(new TreePath[selection.size()]));
        } finally {
            tree.addTreeSelectionListener(this);
        }
    }

    private DefaultMutableTreeNode createNode(UModelElement element) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
        if (element instanceof UNamespace) {
            List owned = ((UNamespace) element).getAllOwnedElements();
            for (Object child : owned) {
                if (child instanceof UModelElement) {
                    node.add(createNode((UModelElement) child));
                }
            }
        }
        return node;
    }

    /**
     * @return ツリーを入れたスクロールペイン
     */
    public Component getComponent() {
        return scrollPane;
    }

    /**
     * @return 選択されているものの木のパス
     */
    public Object[] getSelectedPaths() {
        TreePath[] paths = tree.getSelectionPaths();
        return paths != null ? paths : new Object[0];
    }

    /**
     * 選択を解除します。
     */
    public void clearSelection() {
        tree.clearSelection();
    }

    /**
     * object を持つ節を選択し、見える所までスクロールします。
     *
     * @param object モデル要素など、節が持つもの
     * @return そのような節があれば true
     */
    public boolean selectObject(Object object) {
        if (object == null) {
            return false;
        }
        Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == object) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return true;
            }
        }
        return false;
    }

    /**
     * @return プロジェクトビューで選択されているタブなら true
     */
    public boolean isActive() {
        return active;
    }

    /**
     * ツリーは自分で部品を作るので、peer の部品は加えません。
     */
    @Override
    public void addComponent(ViewComponent component) {
    }

    /**
     * ツリーを空にします。
     */
    @Override
    public void remove() {
        model.setRoot(new DefaultMutableTreeNode());
    }

    @Override
    public String getViewTitle() {
        return ProjectView.STRUCTURE_TAB;
    }

    @Override
    public String getViewDescription() {
        return getViewTitle();
    }

    @Override
    public void viewSelected() {
        active = true;
    }

    @Override
    public void viewUnselected() {
        active = false;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        List selected = new ArrayList();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (object != null) {
                    selected.add(object);
                }
            }
        }
        SelectionManager.getInstance().setSelectedObjects(selected);
        if (propertyView != null) {
            propertyView.showElement(SelectionManager.getInstance().getSelectedElement(), e);
        }
    }

    /**
     * モデル要素を名前で表示するレンダラ。
     */
    private static class ElementRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Object object = ((DefaultMutableTreeNode) value).getUserObject();
            String text = object instanceof UModelElement
                ? PropertyView.getLabel((UModelElement) object) : "";
            return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
        }
    }
}
