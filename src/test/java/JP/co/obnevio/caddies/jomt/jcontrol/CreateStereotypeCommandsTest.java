/*
 * Tests the stereotype commands that are made by name and run against the boxes selected in a
 * class diagram view. setUp swaps the AppContext globals and builds a root model and a class
 * diagram in one transaction. It also installs an ApplicationContext whose current diagram view is
 * the test view, so the commands read their selection from it. The helpers each create a
 * classifier or a box in their own transaction, and the tests zero commits after building so that
 * only the command's events are counted. The checks cover the order the stereotypes end up in,
 * removal by name, and that an unstereotypable selection leaves the store untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataTypeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

/**
 * The stereotype commands by name on the boxes selected in a class diagram editor.
 */
class CreateStereotypeCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * Saved AppContext values; tearDown restores every one of them, as well as batch mode and the
     * current project.
     */
    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private ViewManager savedViewManager;

    private boolean savedBatchMode;

    /**
     * The listener is added at the end of setUp, so the helper transactions also bump this
     * counter; each test resets it to zero just before running its command.
     */
    private int commits;

    private UModel root;

    private SimpleDiagram simpleDiagram;

    /**
     * The editor view whose selection the commands act on; it is handed out by the
     * ApplicationContext installed below.
     */
    private DiagramView view;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedFactory = AppContext.viewFactory;
        savedViewManager = AppContext.viewManager;
        // The Swing peer factory and a view manager are installed for the test and put back in
        // tearDown.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.viewManager = ViewManager.getInstance();
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        simpleDiagram = new SimpleDiagram(store, diagram);
        // The diagram is typed as a class diagram, the kind of editor these commands are run in.
        simpleDiagram.setDiagramType("Class Diagram");
        simpleDiagram.setNamespace(root, diagram);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Only getCurrentDiagramView is overridden, so any command asking the application context
        // for the current view gets the test view.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.viewManager = savedViewManager;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Each call adds a new presentation, so calling it twice with one classifier gives two boxes
     * that show the same model.
     */
    private ClassifierPresentation box(UClassifier classifier) {
        store.beginTransaction();
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, classifier);
        store.commitTransaction();
        return box;
    }

    /**
     * Stereotypes are added in the order given. For example, classifier("Order", "persistent",
     * "entity", "audited") lists those three in that order before any command runs.
     */
    private UClassifier classifier(String name, String... stereotypes) {
        store.beginTransaction();
        UClassifier c = new SimpleClassifier(store).createClassifier(root, name);
        for (String s : stereotypes) {
            new SimpleModelElement(store, c).addStereotype(s);
        }
        store.commitTransaction();
        return c;
    }

    @Test
    void interfaceGoesFirstOnEachSelectedClassOnceInOneTransaction() {
        UClassifier order = classifier("Order", "persistent");
        UClassifier plain = classifier("Plain");
        UClassifier api = classifier("Api", "interface");
        ClassifierPresentation orderBox = box(order);
        // A second box of the same class puts Order in the selection twice; the check below shows
        // the stereotype still lands on it only once.
        ClassifierPresentation orderBox2 = box(order);
        ClassifierPresentation plainBox = box(plain);
        ClassifierPresentation apiBox = box(api);
        view.select(orderBox);
        view.select(orderBox2);
        view.select(plainBox);
        view.select(apiBox);
        // The classifier and box helpers have already bumped commits, so the counter is cleared to
        // count only the command.
        commits = 0;

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreatePluralInterfaceStereotypeFromPrj"));

        assertEquals(1, commits);
        // "interface" goes ahead of the existing "persistent" and is not repeated, even though
        // Order was selected through two boxes.
        assertEquals(Arrays.asList("interface", "persistent"), StereotypeUtil.getStereotypes(order));
        assertTrue(ClassifierUtil.isInterface(order));
        assertEquals(Arrays.asList("interface"), StereotypeUtil.getStereotypes(plain));
        // Api already carried "interface" and keeps exactly one copy of it.
        assertEquals(Arrays.asList("interface"), StereotypeUtil.getStereotypes(api));
    }

    @Test
    void aNewStereotypeStaysBehindTheKindStereotypeAndKeepsTheOthersOrder() {
        UClassifier screen = classifier("Screen", "boundary");
        UClassifier order = classifier("Order", "persistent", "entity", "audited");
        view.select(box(screen));
        view.select(box(order));
        commits = 0;

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreatePluralStereotypeFromPrj"));

        assertEquals(1, commits);
        // The kind stereotype "boundary" stays first and the new "stereotype" is appended after
        // it.
        assertEquals(Arrays.asList("boundary", "stereotype"), StereotypeUtil.getStereotypes(screen));
        // Trace: persistent, entity, audited becomes entity, persistent, audited, stereotype. The
        // kind stereotype moves to the front, the others keep their old order, and the new one
        // goes last.
        assertEquals(Arrays.asList("entity", "persistent", "audited", "stereotype"),
                StereotypeUtil.getStereotypes(order));
    }

    @Test
    void nothingStereotypableSelectedOpensNoTransaction() {
        store.beginTransaction();
        // A data type is added directly and given the root namespace, with no stereotypes, to
        // serve as a selection the command cannot stereotype.
        UDataTypeImp type = new UDataTypeImp();
        store.add(type);
        new SimpleClassifier(store).setNamespace(root, type);
        store.commitTransaction();
        view.select(box(type));
        commits = 0;

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreatePluralStereotypeFromPrj"));

        // Zero events means the command did not even open a transaction for this selection.
        assertEquals(0, commits);
        assertTrue(type.getStereotypes().isEmpty());
    }

    @Test
    void deleteStereotypeFromPrjTakesItOffTheSelectedClass() {
        UClassifier order = classifier("Order", "persistent");
        view.select(box(order));
        commits = 0;

        // The text after '%' names the stereotype to remove from the selected class.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteStereotypeFromPrj%persistent"));

        assertEquals(1, commits);
        assertTrue(StereotypeUtil.getStereotypes(order).isEmpty());
    }
}
