/*
 * Two tests of the structure tree. The first saves a project with an association class to a
 * temporary file and launches the whole application on it; it is skipped when no display is
 * present. It reads tree nodes' child names on the event thread, disposes the window and closes
 * the project, and only then asserts. The second builds a StructureTreeModel by hand from mind map
 * topics. It checks that modifyTreeNode detaches a moved topic whose new parent has no node, and
 * leaves its sibling in place.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 関連クラスを持つ保存したプロジェクトを開くと、構造ツリーが関連クラスをその属性とともに、関連端を端の型の下に見せる。
 * 新しい親の節が無いトピックへ移ったトピックは元の親の節から外れ、元の兄弟の節は残る。
 */
class StructureTreeAssociationClassTest {

    /**
     * Holds both the saved project file and the preference file.
     */
    @TempDir
    Path dir;

    @Test
    void aSavedAssociationClassIsShownWithItsAttributeAndItsEnd() throws Exception {
        // Launching the application needs a display, so the test is skipped on a headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file's path is passed as the launch argument, so the application opens that
        // project.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // Raw-typed array so the lambda can hand back both results; the assertions run only after
        // cleanup, so a failing check cannot leave the window open.
        List[] children = new List[2];
        try {
            SwingUtilities.invokeAndWait(() -> {
                children[0] = children("Line");
                children[1] = children("Order");
            });
        } finally {
            // The window is disposed on the event thread, then the project it opened is closed.
            SwingUtilities.invokeAndWait(jude.getManagementView()::dispose);
            AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
        }
        // Line must have qty as its only child, and Order must have the end named items
        // (connection 1) as its only child; a missing node gives null and fails here.
        assertEquals(List.of("qty"), children[0]);
        assertEquals(List.of("items"), children[1]);
    }

    @Test
    void aTopicMovedUnderATopicWithoutANodeLeavesItsOldParentAndItsSiblingStays() {
        // Each topic's child list and its parent link are set by separate calls, so both are kept
        // in step by hand.
        MMTopicPresentation root = new MMTopicPresentation();
        MMTopicPresentation moved = new MMTopicPresentation();
        MMTopicPresentation sibling = new MMTopicPresentation();
        MMTopicPresentation newParent = new MMTopicPresentation();
        root.addChildren(moved);
        moved.setParent(root);
        root.addChildren(sibling);
        sibling.setParent(root);
        // Nodes are built and registered in the model's table by hand; newParent is given neither
        // a node nor a table entry.
        StructureTreeModel model = new StructureTreeModel(new JomtTreeNode("Model"));
        JomtTreeNode rootNode = new JomtTreeNode(new PresentationHolder(root));
        JomtTreeNode movedNode = new JomtTreeNode(new PresentationHolder(moved));
        JomtTreeNode siblingNode = new JomtTreeNode(new PresentationHolder(sibling));
        ((JomtTreeNode) model.getRoot()).add(rootNode);
        rootNode.add(movedNode);
        rootNode.add(siblingNode);
        model.addToTable(root, rootNode);
        model.addToTable(moved, movedNode);
        model.addToTable(sibling, siblingNode);

        // The move is made on the topics first, and the tree model is told afterwards through
        // modifyTreeNode.
        root.removeChildren(moved);
        newParent.addChildren(moved);
        moved.setParent(newParent);
        model.modifyTreeNode(moved);

        // The moved node has no parent any more, and the root node keeps exactly one child, the
        // sibling.
        assertNull(movedNode.getParent());
        assertEquals(1, rootNode.getChildCount());
        assertEquals(siblingNode, rootNode.getChildAt(0));
    }

    /** クラス Order と Item の間の関連クラス Line (属性 qty、Item の側の端 items)。 */
    private File saveProject() throws Exception {
        // The current project is swapped for one over the new store while the model is built, and
        // finally restores it even if saving fails.
        JomtEntityStore store = new JomtEntityStore();
        Project saved = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            // The root is registered as the project model before the save.
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
            UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
            // Classifiers are passed as Order, Item, and index 1 of the connections is the end
            // that gets the name items.
            UAssociationClass line = new SimpleAssociationClass(store).createAssociationClass(new UClassifier[] {order, item});
            line.setNameString("Line");
            line.getConnection(1).setNameString("items");
            new SimpleAttribute(store).createAttribute(line, item, "qty");
            store.commitTransaction();
            File file = dir.resolve("line.asta").toFile();
            store.save(file.getPath());
            return file;
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
        }
    }

    /** 構造ツリーで名前が name の節の子の名前。 */
    private static List children(String name) {
        // Breadth-first search from the tree root, so the shallowest PresentationHolder node with
        // the name wins; null means no such node.
        Enumeration nodes = ((DefaultMutableTreeNode) JomtUtilities.getStructureViewTree().getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof PresentationHolder && name.equals(nameOf(node))) {
                // Every child must hold a PresentationHolder, because nameOf casts its user object
                // without checking.
                List names = new ArrayList();
                for (int i = 0; i < node.getChildCount(); i++) {
                    names.add(nameOf((DefaultMutableTreeNode) node.getChildAt(i)));
                }
                return names;
            }
        }
        return null;
    }

    private static String nameOf(DefaultMutableTreeNode node) {
        // Elements that are not model elements give a null name.
        Object element = ((PresentationHolder) node.getUserObject()).getElement();
        return element instanceof UModelElement ? ((UModelElement) element).getNameString() : null;
    }
}
