/*
 * Shows a project's model as a tree inside an AliasTreeTable, fills it from a JomtEntityStore, and
 * passes tree selections on to SelectionManager and the property view. The show method swaps
 * stores: it detaches the model from the old store, clears it, fills it from the new store's root
 * model and then attaches it, so only the current store sends changes into the model. Both reload
 * and rebuild go through show. Because show creates fresh nodes, rebuild first records the
 * expanded and selected elements and afterwards restores them by matching elements, not nodes.
 * While restoring, rebuild detaches the valueChanged listener, so restoring sends nothing on.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingJomtTreeUIViewPeer;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.jomt.jview.swing.TreeViewPanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.ComponentFacade;
import unnamed.ExpandableTreeNode;
import unnamed.ProjectTreeNode;
import unnamed.TreeViewPart;
import unnamed.View;
import unnamed.ViewPart;

/**
 * プロジェクトのモデルを所有関係の木で表示する構造ツリー。木は AliasTreeTable (名前の木と別名の列)
 * で、節は StructureTreeModel の規則で作られ、モデルの変更に合わせて変わります。選択したものを
 * SelectionManager とプロパティビューに知らせます。
 */
public class TreeView implements TreeSelectionListener, View, TreeViewPart, NameEditingController {

    /** プロジェクトを読み込んでいる間 true。その間、木は節の開閉を記録しません。 */
    public static boolean loading;

    /**
     * Starts with emptyRoot, so the table and tree have a root node before any store is shown.
     */
    private final AliasTreeTableModel model = new AliasTreeTableModel(emptyRoot());

    /**
     * Java initializes fields in declaration order, so this field must stay below model, and panel
     * must stay below this field.
     */
    private final AliasTreeTable table = new AliasTreeTable(model);

    private final TreeViewPanel panel = new TreeViewPanel(table);

    private final SwingJomtTreeUIViewPeer peer = new SwingJomtTreeUIViewPeer();

    /**
     * May stay null; valueChanged then skips the property view.
     */
    private PropertyView propertyView;

    /** 汎化構造のタブ。 */
    private DiagramView3 inheritanceView;

    /** 木を表示しているストア。 */
    private JomtEntityStore store;

    /** 木を作り直している間 true。 */
    private boolean updating;

    /** プロジェクトビューで選択されているタブなら true。 */
    private boolean active;

    /**
     * 空のツリーを作ります。
     */
    public TreeView() {
        AliasTreeView tree = table.getTree();
        // The root stays hidden while the tree is empty; show makes it visible once a store with a
        // root model is shown.
        tree.setRootVisible(false);
        // The ID display is read from preferences only once, here; when AppContext.preferences is
        // null, IDs are off.
        tree.setCellRenderer(new FilterCellRenderer(AppContext.preferences != null
                && AppContext.preferences.getBoolean("view.tree.show_id")));
        // This listener stays registered except while rebuild restores the selection.
        tree.addTreeSelectionListener(this);
        tree.setCellEditor(new DefaultCellEditor(new JTextField()));
        // The peer needs the view before buildView runs.
        peer.setView(this);
        peer.buildView();
    }

    /**
     * @param propertyView 選択したものを表示するプロパティビュー
     */
    public void setPropertyView(PropertyView propertyView) {
        this.propertyView = propertyView;
    }

    /**
     * @param inheritanceView 選択した要素の汎化構造を表示するタブ
     */
    public void setInheritanceView(DiagramView3 inheritanceView) {
        this.inheritanceView = inheritanceView;
    }

    /**
     * 汎化構造のタブに、親の階層 (0) か子の階層 (1) を表示させます。
     *
     * @param mode DiagramView3.SUPERTYPE_MODE か SUBTYPE_MODE
     */
    public void setInheritanceMode(int mode) {
        if (inheritanceView != null) {
            inheritanceView.setMode(mode);
        }
    }

    /**
     * @return 木が表示しているプロジェクトのストア。無ければ null
     */
    public JomtEntityStore getStore() {
        return store;
    }

    /**
     * プロジェクトのモデルを読み直します。
     *
     * @param store プロジェクトのストア。null なら空にします
     */
    public void reload(JomtEntityStore store) {
        // loading is static, so it is shared by every TreeView; the finally block clears it even
        // if show throws.
        loading = true;
        try {
            show(store);
            // The guard is needed because an emptied tree can have no rows; otherwise row 0 is
            // expanded so the first level below it shows.
            if (table.getTree().getRowCount() > 0) {
                table.getTree().expandRow(0);
            }
        } finally {
            loading = false;
        }
        // This line is outside the try, so the selection is cleared only when show succeeded; it
        // passes null, while valueChanged passes a list.
        SelectionManager.getInstance().setSelectedObjects(null);
    }

    /**
     * プロジェクトのモデルで木を作り直し、開いていた節と選択していた節を戻します。
     * 選択を戻しても SelectionManager には知らせません。
     *
     * @param store プロジェクトのストア。null なら空にします
     */
    public void rebuild(JomtEntityStore store) {
        AliasTreeView tree = table.getTree();
        List expanded = new ArrayList();
        // JTree returns null when the root path is not expanded, which the loop condition allows
        // for.
        Enumeration paths = tree.getExpandedDescendants(new TreePath(model.getRoot()));
        while (paths != null && paths.hasMoreElements()) {
            // Elements are recorded rather than paths because show replaces every node; a node
            // with no element adds null, and the restore loop skips null.
            expanded.add(elementOf(((TreePath) paths.nextElement()).getLastPathComponent()));
        }
        List selected = new ArrayList();
        for (Object path : getSelectedPaths()) {
            selected.add(elementOf(((TreePath) path).getLastPathComponent()));
        }
        // The listener is removed so that show and setSelectionPaths below do not push the old
        // selection to SelectionManager; isUpdating reports the rebuild to other code meanwhile.
        tree.removeTreeSelectionListener(this);
        updating = true;
        try {
            show(store);
            List selection = new ArrayList();
            // Walks every node of the new tree; contains uses equals, so an element that now
            // appears under two nodes gets both expanded or selected, and expandPath also opens
            // collapsed ancestors.
            Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                Object object = elementOf(node);
                if (object != null && expanded.contains(object)) {
                    tree.expandPath(new TreePath(node.getPath()));
                }
                if (object != null && selected.contains(object)) {
                    selection.add(new TreePath(node.getPath()));
                }
            }
            // The whole selection is set in one call; an empty array clears it.
            tree.setSelectionPaths((TreePath[]) selection.toArray(new TreePath[selection.size()]));
        } finally {
            // The finally block restores the flag and the listener even if show throws.
            updating = false;
            tree.addTreeSelectionListener(this);
        }
    }

    /**
     * 木を store のモデルで作り直し、そのストアの変更を木に届けます。
     */
    private void show(JomtEntityStore newStore) {
        // The old store must stop sending its changes to the model before the model is refilled
        // for another store.
        if (store != null) {
            store.removeEntityStoreListener(model);
        }
        model.clear();
        store = newStore;
        // A store without a root model is still kept in store, so getStore returns it, but it gets
        // the empty root and no listener.
        if (store != null && store.getRootModel() != null) {
            model.setRootElement(store.getRootModel());
            model.initTreeModel(store);
            // After the filter is refreshed, the model is reloaded so the tree reflects the
            // refreshed filter.
            if (model.getFilter() != null) {
                model.getFilter().refresh();
                model.reload();
            }
            // The listener is added only after the model is filled, so changes arrive against the
            // new content.
            store.addEntityStoreListener(model);
        } else {
            model.setRoot(emptyRoot());
        }
        // Only a real root model is shown; the empty root stays hidden.
        table.getTree().setRootVisible(store != null && store.getRootModel() != null);
    }

    /**
     * @return 節の表示の元になるツリーテーブルのモデル
     */
    public AliasTreeTableModel getTreeTableModel() {
        return model;
    }

    /**
     * @return 名前の木と別名の列を持つツリーテーブル (マウスとキーを受ける部品)
     */
    public AliasTreeTable getTreeTable() {
        return table;
    }

    /**
     * @return ツリーテーブルの木の列を描く木
     */
    @Override
    public JTree getTree() {
        return table.getTree();
    }

    /**
     * @param x ツリーテーブルの中の x 座標
     * @param y ツリーテーブルの中の y 座標
     * @return その位置の行の節のパス。行が無ければ null
     */
    public TreePath getPathForLocation(int x, int y) {
        int row = getRowForLocation(x, y);
        // The table row is taken as the tree row, so this relies on both having the same rows.
        return row >= 0 ? table.getTree().getPathForRow(row) : null;
    }

    /**
     * @return その位置の行の番号。行が無ければ -1
     */
    public int getRowForLocation(int x, int y) {
        return table.rowAtPoint(new Point(x, y));
    }

    /**
     * @return その位置の行の節が持つ PresentationHolder。行が無いか節が持たなければ null
     */
    public PresentationHolder getElementAt(int x, int y) {
        TreePath path = getPathForLocation(x, y);
        Object object = path != null ? getUserObject(path) : null;
        // A node whose user object is not a PresentationHolder, such as the empty root, gives
        // null.
        return object instanceof PresentationHolder ? (PresentationHolder) object : null;
    }

    /**
     * @param pathOrNode 木のパスか節
     * @return 節が持つもの (PresentationHolder など)。無ければ null
     */
    public Object getUserObject(Object pathOrNode) {
        // A TreePath is reduced to its last node; anything that is not a DefaultMutableTreeNode
        // gives null.
        Object node = pathOrNode instanceof TreePath ? ((TreePath) pathOrNode).getLastPathComponent() : pathOrNode;
        return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
    }

    /**
     * @param paths 選択する木のパス (TreePath) の並び
     */
    public void setSelectedPaths(List paths) {
        // Every item must be a TreePath, otherwise toArray throws ArrayStoreException.
        table.getTree().setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
    }

    /**
     * @param path 選択に加える木のパス
     */
    public void addSelectedPath(Object path) {
        table.getTree().addSelectionPath((TreePath) path);
    }

    /**
     * @return 節の名前を編集している間 true
     */
    public boolean isEditing() {
        return table.isEditing();
    }

    /**
     * @param editing 節の名前を編集できるようにするなら true
     */
    public void setEditing(boolean editing) {
        // Only turns editability on or off; editing does not start here.
        table.getTree().setEditable(editing);
    }

    /**
     * @return 節の名前の編集者
     */
    public CellEditor getCellEditor() {
        return table.getTree().getCellEditor();
    }

    /**
     * @return 節の描き手
     */
    public TreeCellRenderer getCellRenderer() {
        return table.getTree().getCellRenderer();
    }

    /**
     * @return 名前を編集している節が持つもの。編集していなければ null
     */
    public Object getEditingObject() {
        // The table's editing row is used as the tree row to find the edited node.
        return table.isEditing() ? getUserObject(table.getTree().getPathForRow(table.getEditingRowIndex())) : null;
    }

    /**
     * 選択されている節の名前の編集を始めます。根の節 (プロジェクト) だけを選んでいるときは何もしません。
     */
    @Override
    public void editName() {
        AliasTreeView tree = table.getTree();
        TreePath path = tree.getSelectionPath();
        // getSelectionPath gives the first selected path; only the root path has no parent, so the
        // project node cannot be renamed. The tree stays editable after this call.
        if (path != null && path.getParentPath() != null) {
            tree.setEditable(true);
            tree.startEditingAtPath(path);
        }
    }

    /**
     * 木を描き直します。
     */
    public void repaintTree() {
        table.repaint();
    }

    /**
     * @return ツリーテーブルの見えている範囲
     */
    public Rectangle getVisibleRect() {
        return table.getVisibleRect();
    }

    /**
     * @return 行の数
     */
    public int getRowCount() {
        return table.getRowCount();
    }

    /**
     * @param row 見える所までスクロールする行
     */
    public void scrollRowToVisible(int row) {
        // Column 0 holds the tree; true includes cell spacing in the rectangle.
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * @return ツリーテーブルを載せたパネル
     */
    public TreeViewPanel getPanel() {
        return panel;
    }

    /**
     * @return ツリーテーブル (JTable) を包んだもの
     */
    public ComponentFacade getTableHolder() {
        // Returns a new facade on each call, which asks panel for its component only when used.
        return new ComponentFacade() {
            public Component getComponent() {
                return panel.getComponent();
            }
        };
    }

    /**
     * @return 木を作り直している間 true
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * @return ツリーテーブルを入れた部品
     */
    public Component getComponent() {
        return panel;
    }

    /**
     * @return この木を含む部分。木はプロジェクトビューの一番外側の部分なので null
     */
    @Override
    public ViewPart getParentPart() {
        return null;
    }

    /**
     * 選択されている節を折り畳みます。
     */
    @Override
    public void collapseSelectedNode() {
        TreePath path = table.getTree().getSelectionPath();
        if (path != null) {
            table.getTree().collapsePath(path);
        }
    }

    /**
     * @return 選択されている節 (その木の中で展開できます)。選択が無ければ null
     */
    public ProjectTreeNode getSelectedNode() {
        TreePath path = table.getTree().getSelectionPath();
        // Returns a new wrapper on each call, fixed to the path selected at that moment.
        return path != null ? new SelectedNode(path) : null;
    }

    /**
     * @return 選択されているものの木のパス
     */
    public Object[] getSelectedPaths() {
        TreePath[] paths = table.getTree().getSelectionPaths();
        // Never returns null, so callers can loop over the result directly.
        return paths != null ? paths : new Object[0];
    }

    /**
     * 選択を解除します。
     */
    public void clearSelection() {
        table.getTree().clearSelection();
    }

    /**
     * object (モデル要素か図の要素) の節を選択し、見える所までスクロールします。
     *
     * @param object モデル要素など、節が表すもの
     * @return そのような節があれば true
     */
    public boolean selectObject(Object object) {
        if (object == null) {
            return false;
        }
        // The lookup may return one node or a List; for a list of two nodes the first is used, and
        // an empty list or any non-JomtTreeNode result returns false.
        Object found = model.getTreeNodeList(object, true);
        if (found instanceof List) {
            found = ((List) found).isEmpty() ? null : ((List) found).get(0);
        }
        if (!(found instanceof JomtTreeNode)) {
            return false;
        }
        AliasTreeView tree = table.getTree();
        TreePath path = new TreePath(((JomtTreeNode) found).getPath());
        // The listener is attached, so this also runs valueChanged and updates SelectionManager.
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        // The tree sits inside the table, so scrolling the tree alone does not move the table; the
        // row is -1 when the path is not viewable.
        int row = tree.getRowForPath(path);
        if (row >= 0) {
            table.scrollRectToVisible(table.getCellRect(row, 0, false));
        }
        return true;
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
     * ツリーを空にし、ストアの変更を受けるのをやめます。
     */
    @Override
    public void remove() {
        // Through show(null), this detaches from the store, sets store to null and shows the
        // hidden empty root.
        show(null);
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
        // This flag is read only by isActive.
        active = true;
    }

    @Override
    public void viewUnselected() {
        active = false;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Nodes with no element, such as the empty root, are left out; with no selection, an empty
        // list is sent.
        List selected = new ArrayList();
        TreePath[] paths = table.getTree().getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object object = elementOf(path.getLastPathComponent());
                if (object != null) {
                    selected.add(object);
                }
            }
        }
        SelectionManager.getInstance().setSelectedObjects(selected);
        if (propertyView != null) {
            // This runs after SelectionManager is updated, so getSelectedElement already reflects
            // this event.
            propertyView.showElement(SelectionManager.getInstance().getSelectedElement(), e);
        }
    }

    /**
     * 木で選択されている節。木の中で展開します。
     */
    private class SelectedNode implements ExpandableTreeNode {

        private final TreePath path;

        SelectedNode(TreePath path) {
            this.path = path;
        }

        @Override
        public UModelElement getModelElement() {
            // Gives null unless the node holds a PresentationHolder whose element is a
            // UModelElement.
            Object holder = getUserObject(path);
            Object element = holder instanceof PresentationHolder ? ((PresentationHolder) holder).getElement() : null;
            return element instanceof UModelElement ? (UModelElement) element : null;
        }

        @Override
        public void expand() {
            // Integer.MAX_VALUE means no depth limit.
            expandToLevel(Integer.MAX_VALUE);
        }

        @Override
        public void expandToLevel(int level) {
            expand(path, level);
        }

        private void expand(TreePath nodePath, int level) {
            // level counts this node itself: 1 expands only this node, 2 also expands its
            // children, and 0 or less does nothing.
            if (level < 1) {
                return;
            }
            // The parent is expanded before its children; on a leaf, JTree does nothing.
            table.getTree().expandPath(nodePath);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodePath.getLastPathComponent();
            // Recursion depth equals the depth of the subtree below this node.
            for (int i = 0; i < node.getChildCount(); i++) {
                expand(nodePath.pathByAddingChild(node.getChildAt(i)), level - 1);
            }
        }
    }

    /**
     * @return プロジェクトが無いときの根の節
     */
    private static JomtTreeNode emptyRoot() {
        // The null user object makes elementOf and getUserObject give null for this root.
        JomtTreeNode root = new JomtTreeNode(null);
        root.setTypeName("other");
        return root;
    }

    /**
     * @param node 木の節
     * @return 節が表すもの: モデル要素、要素の無い図の要素ならその図の要素。無ければ null
     */
    private static Object elementOf(Object node) {
        // Anything that is not a DefaultMutableTreeNode gives null here.
        Object holder = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
        if (holder instanceof PresentationHolder) {
            PresentationHolder h = (PresentationHolder) holder;
            // The element is preferred; the presentation is returned only for a holder without an
            // element, and other user objects are returned unchanged.
            return h.getElement() != null ? h.getElement() : h.getPresentation();
        }
        return holder;
    }
}
