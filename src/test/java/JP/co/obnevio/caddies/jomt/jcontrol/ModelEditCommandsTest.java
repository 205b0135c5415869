/*
 * Tests for model-editing commands that are built by name with CommandFactory and run through
 * CommandExecutor. setUp installs batch mode, the Swing view factory and a fresh project on an
 * empty store. It also installs an ApplicationContext that returns the view field when called, so
 * each test can assign view after building its diagram; tearDown restores every global it
 * replaced. Each test builds its model inside a store transaction, registers a commit counter
 * afterwards, and then checks the commit count and the resulting model. The two navigability tests
 * move the real mouse with Robot and are skipped when no display is present.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.JomtTreeNode;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEndImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * Model edits made by commands created by name and run through the CommandExecutor.
 */
class ModelEditCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private boolean savedBatchMode;

    /**
     * Read by the context in setUp at each call, so a test must assign it before running a command
     * that needs the current view.
     */
    private DiagramView view;

    /**
     * Incremented by the store listener that each test registers after building its fixture.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedFactory = AppContext.viewFactory;
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        savedContext = AppContext.applicationContext;
        // The anonymous context reads the view field at call time, not when it is created.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Adds a 40x20 topic with no model to the store and the diagram. When a parent is given, it
     * links the two both ways and places the child on the right. Every call here runs inside an
     * open transaction.
     */
    private MMTopicPresentation topic(SimpleDiagram diagram, MMTopicPresentation parent) {
        MMTopicPresentation topic = new MMTopicPresentation();
        store.add(topic);
        diagram.addPresentation(topic, null);
        topic.setSize(40, 20);
        if (parent != null) {
            parent.addChildren(topic);
            topic.setParent(parent);
            topic.setPosition(IMMTopicPresentation.POSITION_RIGHT);
        }
        return topic;
    }

    @Test
    void topicLevelOpensAFloatingTopicsBranchToThatDepthAndFoldsBelow() {
        // Builds a center root and a floating topic on the right, registered as floating, with a
        // chain of three descendants below it, and folds the floating topic.
        store.beginTransaction();
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        MMTopicPresentation root = topic(simple, null);
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        MMTopicPresentation floating = topic(simple, null);
        floating.setPosition(IMMTopicPresentation.POSITION_RIGHT);
        diagram.addFloatingTopic(floating);
        MMTopicPresentation child = topic(simple, floating);
        MMTopicPresentation grandchild = topic(simple, child);
        topic(simple, grandchild);
        floating.setFolded(true);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Both the root and the floating topic are selected, and only the floating branch has
        // descendants.
        view.select(new UPresentation[] {root, floating});
        store.addEntityStoreListener(e -> commits++);

        // Level 2 unfolds the floating topic and its child, so two levels show. The grandchild is
        // folded, which hides its own child, and root stays unfolded.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetMMTopicLevel%2"));

        assertEquals(1, commits);
        assertFalse(floating.isFolded());
        assertFalse(child.isFolded());
        assertTrue(grandchild.isFolded());
        assertFalse(root.isFolded());

        // a level that is no number changes nothing
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetMMTopicLevel%x"));
        // Text that is not a number makes no commit, so the count stays at 1.
        assertEquals(1, commits);
    }

    @Test
    void navigabilityOfTheAssociationEndNearestTheMouseIsTurnedOver() throws Exception {
        // Robot needs a real display, so the test is skipped when headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Keeps the mouse point on screen, using 300 or the last pixel column, whichever is
        // smaller; the same is done for y with 200.
        int mx = Math.min(300, Toolkit.getDefaultToolkit().getScreenSize().width - 1);
        int my = Math.min(200, Toolkit.getDefaultToolkit().getScreenSize().height - 1);
        Robot robot = new Robot();
        robot.mouseMove(mx, my);
        robot.waitForIdle();

        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        ClassifierPresentation orderBox = new ClassifierPresentation();
        ClassifierPresentation itemBox = new ClassifierPresentation();
        for (ClassifierPresentation box : new ClassifierPresentation[] {orderBox, itemBox}) {
            store.add(box);
            simple.addPresentation(box, box == orderBox ? order : item);
            box.setSize(40, 20);
        }
        // The order box spans x from mx-200 to mx-160 and the item box from mx+10 to mx+50, both
        // centered on my. This puts the item end of the line nearest the mouse.
        orderBox.setLocation(new Pnt2d(mx - 200, my - 10));
        itemBox.setLocation(new Pnt2d(mx + 10, my - 10));
        AssociationPresentation line = new AssociationPresentation();
        store.add(line);
        simple.addPresentation(line, association);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        // Computes the line's end points from the two boxes now that both are placed.
        line.updatePoints();
        store.commitTransaction();
        UAssociationEnd orderEnd = (UAssociationEnd) association.getConnections().get(0);
        UAssociationEnd itemEnd = (UAssociationEnd) association.getConnections().get(1);
        // Precondition: the item end starts navigable, so the flip to false can be seen.
        assertTrue(itemEnd.isNavigable());
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.select(new UPresentation[] {line});
        store.addEntityStoreListener(e -> commits++);

        // Only the end nearest the mouse flips: the item end becomes non-navigable and the order
        // end is untouched.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ModifyNavigable"));

        assertEquals(1, commits);
        assertFalse(itemEnd.isNavigable());
        assertTrue(orderEnd.isNavigable());
        // The command must leave no transaction open after its single commit.
        assertFalse(store.isInTransaction());
    }

    @Test
    void navigabilityOfTheLinkEndNearestTheMouseIsTurnedOverOnItsAssociationEnd() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        int mx = Math.min(300, Toolkit.getDefaultToolkit().getScreenSize().width - 1);
        int my = Math.min(200, Toolkit.getDefaultToolkit().getScreenSize().height - 1);
        Robot robot = new Robot();
        robot.mouseMove(mx, my);
        robot.waitForIdle();

        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        // Two instances of Order and Item, joined by a link whose two ends point at them.
        UInstanceImp anOrder = new UInstanceImp();
        UInstanceImp anItem = new UInstanceImp();
        ULinkImp link = new ULinkImp();
        ULinkEndImp orderLinkEnd = new ULinkEndImp();
        ULinkEndImp itemLinkEnd = new ULinkEndImp();
        // Every element is registered in the store before it is wired to the others.
        for (UModelElement element : new UModelElement[] {anOrder, anItem, link, orderLinkEnd, itemLinkEnd}) {
            store.add(element);
        }
        anOrder.addClassifier(order);
        anItem.addClassifier(item);
        orderLinkEnd.setInstance(anOrder);
        itemLinkEnd.setInstance(anItem);
        orderLinkEnd.setLink(link);
        itemLinkEnd.setLink(link);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        ObjectPresentation orderBox = new ObjectPresentation();
        ObjectPresentation itemBox = new ObjectPresentation();
        for (ObjectPresentation box : new ObjectPresentation[] {orderBox, itemBox}) {
            store.add(box);
            // The boxes show the instances, and the line added below shows the link, not the
            // association.
            simple.addPresentation(box, box == orderBox ? anOrder : anItem);
        }
        orderBox.setLocation(new Pnt2d(mx - 200, my - 10));
        itemBox.setLocation(new Pnt2d(mx + 10, my - 10));
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        store.add(line);
        simple.addPresentation(line, link);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        line.updatePoints();
        store.commitTransaction();
        UAssociationEnd orderEnd = (UAssociationEnd) association.getConnections().get(0);
        UAssociationEnd itemEnd = (UAssociationEnd) association.getConnections().get(1);
        // The assertions expect the flip on the association's item end, though the selected line
        // presents the link.
        assertTrue(itemEnd.isNavigable());
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.select(new UPresentation[] {line});
        store.addEntityStoreListener(e -> commits++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ModifyNavigable"));

        assertEquals(1, commits);
        assertFalse(itemEnd.isNavigable());
        assertTrue(orderEnd.isNavigable());
        assertFalse(store.isInTransaction());
    }

    @Test
    void aliasIsSetOnTheTreeNodesModelAndEmptyTextRemovesIt() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        // The tree node wraps the classifier with a null presentation, so the command reaches the
        // model through the node alone.
        JomtTreeNode node = new JomtTreeNode(new PresentationHolder(order, null));

        // The text after % is the alias. With alias type 2 the assertions expect the tag alias1 to
        // be written and alias2 to stay absent.
        SetAliasCommand set = (SetAliasCommand) CommandFactory.createCommand("SetAlias%Auftrag");
        set.setAliasType(2);
        set.setTreeNode(node);
        CommandExecutor.getInstance().execute(set);

        assertEquals("Auftrag", order.getTaggedValue("alias1").getValue().getBody());
        assertNull(order.getTaggedValue("alias2"));
        assertFalse(store.isInTransaction());

        // Empty text after % removes the alias1 tag again.
        SetAliasCommand clear = (SetAliasCommand) CommandFactory.createCommand("SetAlias%");
        clear.setAliasType(2);
        clear.setTreeNode(node);
        CommandExecutor.getInstance().execute(clear);
        assertNull(order.getTaggedValue("alias1"));
    }

    @Test
    void noteIsACommentOnTheDiagramsOwnerWithItsBoxInOneTransaction() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        // Marks the diagram as a class diagram whose namespace is the root model.
        simple.setDiagramType("Class Diagram");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // The command gets the diagram, an unattached box and the note text. Assertions expect one
        // commit that makes a comment annotating only the diagram's namespace, sets the box's
        // model to that comment, and adds both to the diagram and the store.
        CreateNoteCommand cmd = (CreateNoteCommand) CommandFactory.createCommand("CreateNote");
        NotePresentation box = new NotePresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        cmd.setNoteName("check stock first");
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.hasError());
        assertEquals(1, commits);
        UComment note = cmd.getComment();
        assertEquals("check stock first", note.getNameString());
        assertEquals(1, note.getAnnotatedElement().size());
        assertSame(root, note.getAnnotatedElement().get(0));
        assertSame(note, box.getModel());
        assertTrue(diagram.getPresentations().contains(box));
        assertTrue(store.contains(note));
    }

    @Test
    void droppedClassBecomesAChildTopicWithItsIconAndLinksBothWays(@TempDir Path dir) {
        // Preferences are swapped for this test only, and the finally block restores them even
        // when an assertion fails.
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        try {
            store.beginTransaction();
            UModel model = new SimpleModel(store).createRootModel();
            UClassifier order = new SimpleClassifier(store).createClassifier(model, "Order");
            UMindMapDiagramImp diagram = new UMindMapDiagramImp();
            store.add(diagram);
            SimpleDiagram simple = new SimpleDiagram(store, diagram);
            simple.setNamespace(model, diagram);
            MMTopicPresentation root = topic(simple, null);
            root.setPosition(IMMTopicPresentation.POSITION_CENTER);
            store.commitTransaction();
            view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            store.addEntityStoreListener(e -> commits++);

            // Drops the Order classifier onto root with icons turned on.
            CreateMMTopicDnDCommand cmd = (CreateMMTopicDnDCommand) CommandFactory.createCommand("CreateMMTopicDnD");
            cmd.setDiagram(diagram);
            cmd.setParentTopic(root);
            cmd.setItems(Collections.singletonList(order));
            cmd.setAddIcons(true);
            CommandExecutor.getInstance().execute(cmd);

            // The one commit yields a single child topic labelled with the class name, carrying
            // the class icon path.
            assertEquals(1, commits);
            assertEquals(1, root.getChildren().size());
            IMMTopicPresentation topic = (IMMTopicPresentation) root.getChildren().get(0);
            assertEquals("Order", topic.getLabel());
            assertEquals(List.of("/JP/co/obnevio/caddies/jomt/jview/icons/class.png"), topic.getIcons());
            List<Hyperlink> links = HyperlinkUtil.getHyperlinks(topic);
            assertEquals(1, links.size());
            // The topic's only hyperlink is named by the classifier's id, and the classifier gets
            // one hyperlink back.
            assertEquals(order.getId(), links.get(0).getName());
            assertEquals(1, HyperlinkUtil.getHyperlinks(order).size());
        } finally {
            AppContext.preferences = savedPreferences;
        }
    }
}
