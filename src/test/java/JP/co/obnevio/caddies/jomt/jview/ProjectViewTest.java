/*
 * Tests the project view: the model tree, the diagram tab, and how the tree follows model changes.
 * Each test makes its own JomtEntityStore and registers a root model under the project model key,
 * with preferences in a per-test temporary file. Some tests load the store into a ProjectView with
 * reload and only then change the model in later transactions, so the tree must follow committed
 * changes without another reload. Others check that choosing a tree node or a diagram row reaches
 * SelectionManager and, for the tree, the property view. The diagram tab test makes the store the
 * current project and restores the old one in a finally block.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * プロジェクトビュー: モデルの木と、ツリーの選択が SelectionManager とプロパティビューに届くこと。
 */
class ProjectViewTest {

    /**
     * A fresh directory for each test, holding only its preference file.
     */
    @TempDir
    Path dir;

    @Test
    void treeSelectionReachesSelectionManagerAndPropertyView() throws Exception {
        // On the event thread, as the window runs it: a store event of an earlier test's project
        // must not change the property view's tabs in the middle of this one's.
        SwingUtilities.invokeAndWait(this::selectInTreeAndReload);
    }

    /**
     * Builds a root with one package "Customer" and loads it into a new ProjectView. It then
     * checks the tree's top node, selects the package node, and checks both the selection and the
     * property table. Finally it reloads with null and expects the selection to be gone.
     */
    private void selectInTreeAndReload() {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root is registered under the project model key; the tree's top node is then expected
        // to hold this root.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage customer = new SimplePackage(store).createPackage(root, "Customer");
        store.commitTransaction();

        ProjectView view = new ProjectView();
        view.reload(store);
        JTree tree = view.getTreeView().getPanel().getTree();
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
        assertSame(root, ((PresentationHolder) top.getUserObject()).getElement());
        // Customer is the only element under the root, so it is expected as the first child.
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) top.getChildAt(0);

        // The tree path is built from the node's path from the root, as a user click on that row
        // would give.
        tree.setSelectionPath(new TreePath(child.getPath()));
        assertSame(customer, SelectionManager.getInstance().getSelectedElement());
        // The property view's first tab is a scroll pane around a table, and cell (0, 1) is
        // expected to hold the selected element's name.
        JTable table = (JTable) ((JScrollPane) view.getPropertyView().getTabbedPane().getComponentAt(0)).getViewport().getView();
        assertEquals("Customer", table.getValueAt(0, 1));

        // Reloading (another project) drops the old selection.
        view.reload(null);
        assertNull(SelectionManager.getInstance().getSelectedElement());
    }

    @Test
    void diagramTabListsTheCurrentProjectsDiagramsWhenSelected() {
        // This test needs the Swing view factory and an application context as well as
        // preferences, because it drives the diagram tab.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.applicationContext = new ApplicationContext();
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        // The diagram is placed under the root and named "Orders", the single row the diagram tab
        // should list.
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        diagram.setNameString("Orders");
        store.commitTransaction();
        Project saved = AppContext.projectManager.getCurrentProject();
        // The diagram tab reads the current project's diagrams, so the test store becomes current
        // here and the old project comes back in finally.
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            // viewSelected is called directly, as happens when the user selects the tab; the table
            // is expected to be filled then.
            ProjectDiagramView view = new ProjectView().getDiagramView();
            view.viewSelected();
            JTable table = view.getModel().getTable();
            assertEquals(1, table.getRowCount());
            assertEquals("Orders", table.getValueAt(0, 0));
            // Selecting a row selects the diagram in the application.
            view.selectRow(0);
            // Selecting the row puts the diagram first among the selected objects.
            assertSame(diagram, SelectionManager.getInstance().getSelectedObjects().get(0));
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
        }
    }

    @Test
    void removingAClassOfAnAssociationTakesItsNodeOutOfTheTree() {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage customer = new SimplePackage(store).createPackage(root, "Customer");
        store.commitTransaction();
        ProjectView view = new ProjectView();
        // The tree is loaded before any classes exist, so the nodes checked below must come from
        // changes committed after reload.
        view.reload(store);

        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(customer, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(customer, "Item");
        // An association between Order and Item, owned by the Customer package.
        new SimpleAssociation(store).createAssociation(customer, new UClassifier[] {order, item});
        store.commitTransaction();
        store.beginTransaction();
        // Item is removed in its own transaction after the association was committed.
        SimpleUmlUtil.getSimpleUml(item).remove();
        store.commitTransaction();

        TreeNode pkg = view.getTreeView().getTreeTableModel().getTreeNode(customer);
        // One child is left under Customer: neither Item nor the association has a node, only
        // Order.
        assertEquals(1, pkg.getChildCount());
        assertEquals("Order", pkg.getChildAt(0).toString());
    }

    @Test
    void attributesAndOperationsShowUnderTheirClass() {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        // The view is loaded while the root is empty, so the class and its features reach the tree
        // only through the later commit.
        ProjectView view = new ProjectView();
        view.reload(store);

        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UAttribute no = new SimpleAttribute(store).createAttribute(order, null, "no");
        UOperation total = new SimpleOperation(store).createOperation(order, "total");
        store.commitTransaction();

        TreeNode node = view.getTreeView().getTreeTableModel().getTreeNode(order);
        // Order has two children, in the order they were created: the attribute "no" first, then
        // the operation "total".
        assertEquals(2, node.getChildCount());
        assertSame(no, ((PresentationHolder) ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject()).getElement());
        assertSame(total, ((PresentationHolder) ((DefaultMutableTreeNode) node.getChildAt(1)).getUserObject()).getElement());
    }
}
