/*
 * Checks the structure tree's label commands on a real window opened on a saved project.
 * withWindow saves the project built by saveProject into the temp directory, launches Jude on that
 * file and runs a check on the event dispatch thread. It then disposes the window and closes the
 * project; the tests are skipped when no display is available. The checks cover physical and
 * logical ER labels, when EditingName starts editing, attribute labels with type, multiplicity and
 * length, and the order of a class's saved features. find and path look up a model element and a
 * tree path by name, and label reads the text drawn for a node.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 構造ツリーの節の文字のコマンド: ER モデルの要素を物理名/論理名で見せる ShowERElementsByModelTypeOnTree と、
 * 焦点のある木で選んだ節の名前の編集を始める EditingName。属性の節の "名前:型" (TreeNodeTextProvider)。
 */
class StructureTreeLabelCommandsTest {

    /**
     * JUnit gives each test a fresh temp directory, which holds both the saved project file and
     * the preferences file.
     */
    @TempDir
    Path dir;

    @Test
    void physicalModelShowsTheERElementsByPhysicalNameAndKeepsTheERModelOpen() throws Exception {
        withWindow(window -> {
            AliasTreeView tree = JomtUtilities.getStructureViewTree();
            // CUSTOMER sits directly in the ER model, while ORDER is inside package sales; the
            // node above ORDER is expanded next so the test can check that the mode switch keeps
            // it open.
            TreePath entity = path(tree, "CUSTOMER");
            tree.expandPath(path(tree, "ORDER").getParentPath());
            // Before any switch the entity is labelled with its own name.
            assertEquals("CUSTOMER", label(tree, entity));

            // The command string carries the command name, then '%' and its argument, here
            // "Physical Model".
            new ActionAdapter("ShowERElementsByModelTypeOnTree%Physical Model").actionPerformed(null);
            assertTrue(tree.isPhysicalModel());
            assertTrue(tree.isExpanded(path(tree, "ORDER").getParentPath()));
            // CUSTOMER's physical label is the alias3 value M_CUSTOMER set in saveProject.
            assertEquals("M_CUSTOMER", label(tree, path(tree, "CUSTOMER")));
            // Plain has no alias3, so its label stays its name even in physical mode.
            assertEquals("Plain", label(tree, path(tree, "Plain")));

            // Issued while the tree is already physical, this spelling of the argument leaves it
            // physical, and "Logical Model" below switches it back.
            new ActionAdapter("ShowERElementsByModelTypeOnTree%physical").actionPerformed(null);
            assertTrue(tree.isPhysicalModel());
            new ActionAdapter("ShowERElementsByModelTypeOnTree%Logical Model").actionPerformed(null);
            assertFalse(tree.isPhysicalModel());
            assertEquals("CUSTOMER", label(tree, path(tree, "CUSTOMER")));
            // The commands must not leave the opened project's store inside a transaction.
            assertFalse(AppContext.projectManager.getCurrentProject().doc.isInTransaction());
        });
    }

    @Test
    void editingNameStartsEditingTheSelectedNodeOfTheFocusedTree() throws Exception {
        withWindow(window -> {
            TreeView view = window.getTreeView();
            AliasTreeView tree = view.getTreeTable().getTree();
            // One-element array, so the anonymous focus manager reads whatever owner the test
            // stores here later.
            Component[] focus = {null};
            KeyboardFocusManager saved = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // The replacement manager makes getFocusOwner return focus[0], so the test chooses the
            // focused component without real focus events; the finally block restores the saved
            // manager.
            KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
                @Override
                public Component getFocusOwner() {
                    return focus[0];
                }
            });
            try {
                // With no focus owner, EditingName starts no editing even though an entity node is
                // selected.
                tree.setSelectionPath(path(tree, "CUSTOMER"));
                new ActionAdapter("EditingName").actionPerformed(null);
                assertFalse(view.isEditing());

                // The tree table now owns focus, but with the node two levels above CUSTOMER
                // selected, editing still does not start.
                focus[0] = view.getTreeTable();
                tree.setSelectionPath(path(tree, "CUSTOMER").getParentPath().getParentPath());
                new ActionAdapter("EditingName").actionPerformed(null);
                assertFalse(view.isEditing());

                // Focus and a CUSTOMER selection together start editing, and the edited object is
                // the user object of CUSTOMER's node.
                tree.setSelectionPath(path(tree, "CUSTOMER"));
                new ActionAdapter("EditingName").actionPerformed(null);
                assertTrue(view.isEditing());
                assertSame(view.getUserObject(path(tree, "CUSTOMER")), view.getEditingObject());
            } finally {
                KeyboardFocusManager.setCurrentKeyboardFocusManager(saved);
            }
        });
    }

    @Test
    void attributesAddedToTheModelAreShownWithTheirTypes() throws Exception {
        withWindow(window -> {
            // This is the store of the project the window opened from the file, not the store that
            // saveProject built.
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            UModel root = store.getRootModel();
            UClassifier order = (UClassifier) find(root, "Order");
            // The new attributes are added to the opened store in one committed transaction, and
            // the tree is then expected to show them.
            store.beginTransaction();
            UAttribute lines = new SimpleAttribute(store).createAttribute(order, (UClassifier) find(root, "Item"), "lines");
            // Multiplicity 0 to unlimited appears as [*] after the type, while "first", which has
            // no multiplicity set here, shows only its type.
            lines.setMultiplicity(new UMultiplicity(0, UMultiplicity.UNLIMITED));
            new SimpleAttribute(store).createAttribute(order, (UClassifier) find(root, "Item"), "first");
            SimpleERAttribute id = new SimpleERAttribute(store);
            // The ER attribute id, of type INT with length "10", is expected to read "id:INT(10)".
            id.createERAttribute((EREntity) find(root, "CUSTOMER"), "id", (UClassifier) find(root, "INT"));
            id.setLengthAndPrecision("10");
            store.commitTransaction();

            AliasTreeView tree = JomtUtilities.getStructureViewTree();
            assertEquals("lines:Item[*]", label(tree, path(tree, "lines")));
            assertEquals("first:Item", label(tree, path(tree, "first")));
            assertEquals("id:INT(10)", label(tree, path(tree, "id")));
            // A class node carries no type suffix, only its name.
            assertEquals("Order", label(tree, path(tree, "Order")));
        });
    }

    @Test
    void featuresSavedInAClassAreShownUnderItWhenTheProjectOpens() throws Exception {
        withWindow(window -> {
            // The children of Order's node hold presentation holders whose elements are the
            // features read from the file.
            TreeNode order = (TreeNode) path(JomtUtilities.getStructureViewTree(), "Order").getLastPathComponent();
            List names = new ArrayList();
            for (int i = 0; i < order.getChildCount(); i++) {
                names.add(((UModelElement) ((PresentationHolder) ((DefaultMutableTreeNode) order.getChildAt(i)).getUserObject()).getElement()).getNameString());
            }
            // The expected order is attribute total, operation place, then association end items,
            // the order in which saveProject created them.
            assertEquals(List.of("total", "place", "items"), names);
        });
    }

    /** 保存したプロジェクトを開いた窓で、EDT の上で check を行う。 */
    private void withWindow(Consumer<ManagementView> check) throws Exception {
        // Skips the test instead of failing it when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        // Preferences read and written by the launched application go to a file in the temp
        // directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // Jude is launched on the event dispatch thread with the saved file as its only argument.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // Waits until the events queued during launch have run, so the window and the opened
        // project are in place before they are read.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Points SimpleUmlUtil at the opened project's store before the check runs on the
                // same thread.
                SimpleUmlUtil.setEntityStore(AppContext.projectManager.getCurrentProject().doc);
                check.accept(window);
            });
        } finally {
            // Runs even when the check throws: the window is disposed and any current project is
            // closed.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * ER モデル "ER" にエンティティ CUSTOMER (物理名 M_CUSTOMER) と物理名の無い Plain、パッケージ sales の ORDER。クラス Order
     * (属性 total:Item、操作 place、Item の側の関連端 items), Item, INT。
     */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        // The fresh store is the current project only while the fixture is built; the finally
        // block restores the previous project even if building or saving throws.
        Project saved = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            // Registers root as the store's project model.
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            UModelImp er = new UModelImp();
            er.setNameString("ER");
            store.add(er);
            new SimpleModel(store).setNamespace(root, er);
            EREntity customer = new SimpleEREntity(store).createEntity(er, "CUSTOMER");
            // alias3 is the value the tree shows for CUSTOMER in physical mode.
            new SimpleModelElement(store, customer).setAlias3("M_CUSTOMER");
            new SimpleEREntity(store).createEntity(er, "Plain");
            new SimpleEREntity(store).createEntity(new SimplePackage(store).createPackage(er, "sales"), "ORDER");
            UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
            UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
            new SimpleAttribute(store).createAttribute(order, item, "total");
            new SimpleOperation(store).createOperation(order, "place");
            // The association joins Order and Item, and the next line names the end at index 1 of
            // its connections "items".
            UAssociation orderItem = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
            ((UAssociationEnd) orderItem.getConnections().get(1)).setNameString("items");
            new SimpleClassifier(store).createClassifier(root, "INT");
            store.commitTransaction();
            File file = dir.resolve("er.asta").toFile();
            // Writes the store to er.asta in the temp directory, the file that withWindow opens.
            store.save(file.getPath());
            return file;
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
        }
    }

    /** owner の中 (下の名前空間も含む) で名前が name の要素。 */
    private static UModelElement find(UNamespace owner, String name) {
        // Depth first: an element whose name matches is returned at once, otherwise a namespace is
        // searched inside before the next sibling; the first hit wins and null means no match.
        // Names compare case-sensitively, so "ORDER" and "Order" find different elements.
        for (Object element : owner.getAllOwnedElements()) {
            UModelElement found = name.equals(((UModelElement) element).getNameString()) ? (UModelElement) element
                    : element instanceof UNamespace ? find((UNamespace) element, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 名前 name のモデル要素の節のパス。 */
    private static TreePath path(AliasTreeView tree, String name) {
        // Breadth first, so the shallowest node with that name wins; nodes whose user object is
        // not a PresentationHolder over a UModelElement are skipped.
        Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof PresentationHolder
                    && ((PresentationHolder) node.getUserObject()).getElement() instanceof UModelElement
                    && name.equals(((UModelElement) ((PresentationHolder) node.getUserObject()).getElement()).getNameString())) {
                return new TreePath(node.getPath());
            }
        }
        // If no node matches, the test fails with the name in its message.
        throw new AssertionError("no node " + name);
    }

    /** 木が節に描く文字。 */
    private static String label(AliasTreeView tree, TreePath path) {
        // Asks the tree for the text it draws for the node, as for an unselected, collapsed,
        // unfocused leaf in row 0.
        return tree.convertValueToText(path.getLastPathComponent(), false, false, true, 0, false);
    }
}
