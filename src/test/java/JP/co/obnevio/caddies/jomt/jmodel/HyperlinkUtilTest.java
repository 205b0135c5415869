/*
 * Checks hyperlinks attached to a model element and to a mind-map topic. A model link resolves to
 * the element whose id it holds, the clone command copies a class's links with it, the links
 * survive saving and reloading a project file, and a link added in an aborted transaction is gone.
 * setUp makes a fresh store the current project, in batch mode, with a committed root model.
 * tearDown puts back the shared AppContext values it replaced, because those are static and other
 * tests read them.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jcontrol.CloneModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HyperlinkUtilTest {

    private JomtEntityStore store;

    private UModel root;

    /**
     * The project manager, project and batch mode replaced in setUp are kept here so tearDown can
     * restore them.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The clone command works on the current project, so the test store is made current before
        // any model is built.
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The root model is created and registered under PROJECT_MODEL in a committed transaction,
        // so each test's transactions start from it.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The selection is global and the clone test selects a class, so it is cleared first.
        AppContext.selectionManager.setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void linksOfAClassSurviveItsCloneAndASaveAndLoad(@TempDir Path dir) throws Exception {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier customer = new SimpleClassifier(store).createClassifier(root, "Customer");
        // createHyperlink attaches the new link to its owner at once; the second link is built by
        // hand, given its owner and then registered with addHyperlink, so both ways are exercised.
        Hyperlink toCustomer = HyperlinkUtil.createHyperlink(order);
        toCustomer.setType("model");
        // A model link keeps the target's id as its name, and getExObservable later resolves that
        // id back to the element.
        toCustomer.setName(customer.getId());
        Hyperlink site = new Hyperlink();
        site.setOwner(order);
        site.setType("url");
        // The name contains a line break, which is checked to come through the clone unchanged.
        site.setName("https://example.org/order\nspec");
        HyperlinkUtil.addHyperlink(site);
        store.commitTransaction();
        // The clone command acts on the current selection, so the class is selected before it
        // runs.
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        CommandExecutor.getInstance().execute(new CloneModelFromPrjCommand());

        // The copy is looked up under the name Order_0, the name the clone gets next to the
        // original in the same owner.
        UClassifier copy = (UClassifier) root.getOwnedElements(new UName("Order_0")).get(0);
        List<Hyperlink> copied = HyperlinkUtil.getHyperlinks(copy);
        assertEquals(2, copied.size());
        // The copied links keep their order, model link first and URL link second, and the model
        // link shows its target's name.
        assertSame(customer, copied.get(0).getExObservable());
        assertEquals("Customer", copied.get(0).getDisplayName());
        assertEquals("https://example.org/order\nspec", copied.get(1).getName());

        String path = dir.resolve("links.asta").toString();
        store.save(path);
        JomtEntityStore loaded = new JomtEntityStore();
        // readFile followed by setContents loads the file into a new store; the original Order is
        // then found by its own name.
        loaded.setContents(loaded.readFile(path));
        UClassifier loadedOrder = (UClassifier) loaded.getRootModel()
                .getOwnedElements(new UName("Order")).get(0);
        List<Hyperlink> read = HyperlinkUtil.getHyperlinks(loadedOrder);
        assertEquals(2, read.size());
        assertEquals("model", read.get(0).getType());
        assertEquals(customer.getId(), read.get(0).getName());
        assertEquals("url", read.get(1).getType());
    }

    @Test
    void aTopicKeepsItsLinksInItsStyleMapAndLosesThemOnAbort() {
        MMTopicPresentation topic = new MMTopicPresentation();
        store.beginTransaction();
        // The topic is added to the store so the changes to it in later transactions are recorded
        // and can be aborted.
        store.add(topic);
        HyperlinkUtil.createHyperlink(topic).setType("file");
        store.commitTransaction();

        store.beginTransaction();
        Hyperlink second = HyperlinkUtil.createHyperlink(topic);
        second.setType("model");
        second.setName(root.getId());
        // Inside the transaction the second link is already there, at index 1, and resolves to the
        // root model.
        assertEquals(2, HyperlinkUtil.getHyperlinks(topic).size());
        assertSame(root, HyperlinkUtil.getHyperlinks(topic).get(1).getExObservable());
        store.abortTransaction();

        List<Hyperlink> left = HyperlinkUtil.getHyperlinks(topic);
        assertEquals(1, left.size());
        assertEquals("file", left.get(0).getType());
        // No style-map entry with index suffix 1 is left, so the aborted link left nothing behind
        // in the topic's style map.
        assertTrue(topic.getStyleMapFromKey("jude.hyperlink.1") == null);
    }
}
