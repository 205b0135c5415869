/*
 * Tests that three project-view commands, run by action name through ActionAdapter, change the
 * trees of a real application window. withWindow builds a fixture project in saveProject and saves
 * it to the temporary directory, launches the application on that file, runs each check on the
 * event thread and then disposes the window and closes the project. The checks read the trees back
 * through text, which renders a subtree as one string, and names, which collects element names
 * depth first, while find looks up fixture elements by name. On a headless display every test is
 * skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView3;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * プロジェクトビューの木を切り替えるコマンド: 汎化構造のタブの親/子の階層 (SetInhiretanceSuperType/SubType) と、
 * リンク先の無いハイパーリンクを持つ要素だけを見せる構造ツリー (SearchInvalidHyperlinks)、ツリーで選んだ要素の
 * ハイパーリンクを消す DeleteHyperlinkFromPrj。
 */
class TreeFilterCommandsTest {

    /**
     * A fresh directory for each test holds receipt.txt, the saved shop.asta and the preferences
     * file, so every test opens the same fixture.
     */
    @TempDir
    Path dir;

    @Test
    void theInheritanceTabShowsTheSupertypeOrSubtypeHierarchyOfTheShownClass() throws Exception {
        withWindow(window -> {
            UModel root = AppContext.projectManager.getCurrentProject().doc.getRootModel();
            DiagramView3 view = window.getTreePane().getStructureDiagramView();
            JTree tree = (JTree) ((JScrollPane) view.getComponent()).getViewport().getView();
            // Before any command runs, the inheritance view shows both branches for the shown
            // class, with Vehicle and SportsCar as leaves without brackets.
            view.show((UClassifier) find(root, "Car"));
            assertEquals("Car[Supertypes[Vehicle], Subtypes[SportsCar]]", text(tree.getModel(), tree.getModel().getRoot()));

            // The null event is accepted because the adapter finds the command by its name alone;
            // the mode it sets replaces both branches with the supertype branch only.
            new ActionAdapter("SetInhiretanceSuperType").actionPerformed(null);
            assertEquals("Car[Supertypes[Vehicle]]", text(tree.getModel(), tree.getModel().getRoot()));
            // The mode chosen above still holds when another class is shown: SportsCar's
            // supertypes nest as Car, then Vehicle inside it.
            view.show((UClassifier) find(root, "SportsCar"));
            assertEquals("SportsCar[Supertypes[Car[Vehicle]]]", text(tree.getModel(), tree.getModel().getRoot()));

            new ActionAdapter("SetInhiretanceSubType").actionPerformed(null);
            // SportsCar has no subclass, so the Subtypes node has no children and text renders it
            // with no brackets.
            assertEquals("SportsCar[Subtypes]", text(tree.getModel(), tree.getModel().getRoot()));
            view.show((UClassifier) find(root, "Vehicle"));
            // Vehicle's subtypes nest the other way, Car and then SportsCar inside it, because
            // createGeneralization was given parent then child.
            assertEquals("Vehicle[Subtypes[Car[SportsCar]]]", text(tree.getModel(), tree.getModel().getRoot()));
        });
    }

    @Test
    void searchInvalidHyperlinksLeavesOnlyElementsWithBrokenLinksAndTheirOwnersInTheTree() throws Exception {
        withWindow(window -> {
            TreeModel model = window.getTreeView().getTreeTableModel();
            // Ten nodes count before filtering: the root model plus Vehicle, Car, SportsCar,
            // Order, Customer, billing, Invoice, Receipt and Shipment.
            assertEquals(10, names(model, model.getRoot()).size());

            new ActionAdapter("SearchInvalidHyperlinks").actionPerformed(null);

            UModel root = AppContext.projectManager.getCurrentProject().doc.getRootModel();
            // Order (a model link to an id no element has) and Invoice (a file that does not
            // exist) remain, with the root and billing kept as their owners; Customer, Receipt and
            // Shipment drop out. Set.copyOf lets the check ignore node order.
            assertEquals(Set.of(root.getNameString(), "Order", "billing", "Invoice"), Set.copyOf(names(model, model.getRoot())));
        });
    }

    @Test
    void deleteHyperlinkFromPrjRemovesTheNumberedLinkOfTheTreeSelectionInOneCommit() throws Exception {
        withWindow(window -> {
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            UModelElement shipment = find(store.getRootModel(), "Shipment");
            // The tree selection is what the command acts on, so Shipment must be selected before
            // it runs.
            window.getTreeView().selectObject(shipment);
            // A one-element array, because the listener lambda cannot assign to a local variable.
            int[] commits = {0};
            // Registered after the project is open, so only events caused by the commands below
            // are counted.
            store.addEntityStoreListener(e -> commits[0]++);

            new ActionAdapter("DeleteHyperlinkFromPrj%1").actionPerformed(null);
            assertEquals(List.of("http://a", "http://c"), HyperlinkUtil.getHyperlinks(shipment).stream().map(Hyperlink::getName).toList());
            assertEquals(1, commits[0]);

            // In batch mode the command with index 2 leaves the links, the commit count and the
            // transaction state as they were; the finally block turns batch mode back off even if
            // the command throws.
            AppContext.setBatchMode(true);
            try {
                new ActionAdapter("DeleteHyperlinkFromPrj%2").actionPerformed(null);
            } finally {
                AppContext.setBatchMode(false);
            }
            assertEquals(List.of("http://a", "http://c"), HyperlinkUtil.getHyperlinks(shipment).stream().map(Hyperlink::getName).toList());
            assertEquals(1, commits[0]);
            // Shows that the skipped command did not leave a transaction open on the store.
            assertFalse(store.isInTransaction());
        });
    }

    /** 保存したプロジェクトを開いた窓で、EDT の上で check を行う。 */
    private void withWindow(Consumer<ManagementView> check) throws Exception {
        // Opening a window needs a display, so without one the test is reported as skipped, not
        // failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The store's listeners include the earlier window's views, so it is made on the EDT.
        File[] file = new File[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                file[0] = saveProject();
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so save failures are wrapped;
                // invokeAndWait then rethrows them wrapped in an InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        // The preferences point at the temporary directory before launch, so the launched
        // application reads and writes only that file.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file is passed as the launch argument, so the window opens a project loaded
        // from disk, not the store built in saveProject.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file[0].getPath()}));
        // An empty task, so events queued while launching finish before the window is fetched and
        // checked.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The store is the loaded project's, which differs from the one saveProject built,
                // so it is set here after launch and before the check.
                SimpleUmlUtil.setEntityStore(AppContext.projectManager.getCurrentProject().doc);
                check.accept(window);
            });
        } finally {
            // In finally, so a failed assertion still disposes the window and closes whatever
            // project is current, leaving none open for the next test.
            SwingUtilities.invokeAndWait(() -> {
                window.dispose();
                Project current = AppContext.projectManager.getCurrentProject();
                if (current != null) {
                    AppContext.projectManager.closeProject(current);
                }
            });
        }
    }

    /**
     * Vehicle ← Car ← SportsCar の汎化、Order (消えた要素へのリンク)、Customer (Order へのリンク)、
     * パッケージ billing の Invoice (無いファイルへのリンク) と Receipt (プロジェクトの隣にあるファイルへの相対リンク)、
     * Shipment (三つの URL)。
     */
    private File saveProject() throws Exception {
        // Written before saving so Receipt's relative file link resolves to an existing file next
        // to shop.asta, unlike Invoice's missing.pdf.
        Files.writeString(dir.resolve("receipt.txt"), "paid");
        JomtEntityStore store = new JomtEntityStore();
        // The current project is swapped for one wrapping the new store while the fixture is
        // built, and the finally block puts back the previous one.
        Project saved = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            // All fixture elements are made in one transaction, committed before the store is
            // saved.
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            // Registering the root under PROJECT_MODEL makes it the project's root model, which
            // the tests later read through getRootModel.
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            UClassifier vehicle = new SimpleClassifier(store).createClassifier(root, "Vehicle");
            UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
            UClassifier sportsCar = new SimpleClassifier(store).createClassifier(root, "SportsCar");
            // Parent first, child second: these two calls give the chain Vehicle, Car, SportsCar
            // that the inheritance test expects.
            new SimpleGeneralization(store).createGeneralization(vehicle, car);
            new SimpleGeneralization(store).createGeneralization(car, sportsCar);
            UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
            // A model link to an id that no element has, so the invalid-link search keeps Order.
            link(order, "model", "no-such-id");
            UClassifier customer = new SimpleClassifier(store).createClassifier(root, "Customer");
            // Links by Order's real id, so Customer's link resolves and the search drops Customer.
            link(customer, "model", order.getId());
            UPackage billing = new SimplePackage(store).createPackage(root, "billing");
            link(new SimpleClassifier(store).createClassifier(billing, "Invoice"), "file", "missing.pdf");
            link(new SimpleClassifier(store).createClassifier(billing, "Receipt"), "file", "receipt.txt");
            UClassifier shipment = new SimpleClassifier(store).createClassifier(root, "Shipment");
            // Links are created in list order, which fixes the positions 0, 1 and 2 that
            // DeleteHyperlinkFromPrj%n refers to.
            for (String url : List.of("http://a", "http://b", "http://c")) {
                link(shipment, "url", url);
            }
            store.commitTransaction();
            File file = dir.resolve("shop.asta").toFile();
            store.save(file.getPath());
            return file;
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
        }
    }

    /**
     * Adds one hyperlink to owner: type says how name is read, as an element id for "model", a
     * path for "file" and an address for "url".
     */
    private static void link(UModelElement owner, String type, String name) {
        Hyperlink link = HyperlinkUtil.createHyperlink(owner);
        link.setType(type);
        link.setName(name);
    }

    /**
     * Linear scan of every element the root owns, nested ones included (Invoice inside billing is
     * found); it returns the first name match, or null if none matches.
     */
    private static UModelElement find(UModel root, String name) {
        for (Object element : root.getAllOwnedElements()) {
            if (element instanceof UModelElement && name.equals(((UModelElement) element).getNameString())) {
                return (UModelElement) element;
            }
        }
        return null;
    }

    /** 木のモデルで見える節の名前: 要素の名前、要素の無い節はその文字。子は [..] に並べる。 */
    private static String text(TreeModel model, Object node) {
        // Every node must be a DefaultMutableTreeNode, or the cast throws; non-element user
        // objects such as the "Supertypes" label print through String.valueOf.
        Object object = ((DefaultMutableTreeNode) node).getUserObject();
        StringBuilder result = new StringBuilder(object instanceof UModelElement ? ((UModelElement) object).getNameString()
                : String.valueOf(object));
        for (int i = 0; i < model.getChildCount(node); i++) {
            result.append(i == 0 ? "[" : ", ").append(text(model, model.getChild(node, i)));
        }
        // Only nodes with children get a closing bracket, so a leaf prints as "Vehicle", not
        // "Vehicle[]", and Car with two children prints "Car[Supertypes[Vehicle],
        // Subtypes[SportsCar]]".
        return model.getChildCount(node) > 0 ? result.append("]").toString() : result.toString();
    }

    /** 木のモデルで見える節が表すモデル要素の名前を、深さ優先に並べる。 */
    private static List<String> names(TreeModel model, Object node) {
        List<String> names = new ArrayList<String>();
        Object holder = ((DefaultMutableTreeNode) node).getUserObject();
        // Only nodes holding a PresentationHolder yield an element; other nodes add no name, but
        // their children are still visited.
        Object element = holder instanceof PresentationHolder ? ((PresentationHolder) holder).getElement() : null;
        // Only classifiers and packages are named; other element kinds are skipped.
        if (element instanceof UClassifier || element instanceof UPackage) {
            names.add(((UModelElement) element).getNameString());
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            names.addAll(names(model, model.getChild(node, i)));
        }
        return names;
    }
}
