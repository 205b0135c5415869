/*
 * Tests mind-map topic commands that act on the current editor's selected topics. setUp builds a
 * store holding one mind-map diagram with a centred root topic and makes it the current project's
 * store. It also installs an ApplicationContext whose current view is a DiagramView over that
 * diagram, so commands created by name through CommandFactory act on that view's selection. setUp
 * switches batch mode on and overwrites static AppContext fields, and tearDown puts the saved
 * values back. Several tests add a store listener once their topics exist and count its calls,
 * checking that a command causes exactly one notification or none.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

/**
 * Mind-map commands on the current editor's selected topics, run by name through the executor.
 */
class MindMapParentTopicCommandsTest {

    private JomtEntityStore store;

    /**
     * This and the other saved fields hold global AppContext state captured in setUp, because the
     * tests overwrite those static fields.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UMindMapDiagramImp diagram;

    private SimpleDiagram simple;

    private DiagramView view;

    private MMTopicPresentation root;

    /**
     * The count covers only listener calls made after a test registers its listener, so edits from
     * setUp and child() are left out.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedContext = AppContext.applicationContext;
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The diagram and root topic are created and added in one transaction. The root is added
        // to the diagram with a null second argument and placed in the centre position.
        store.beginTransaction();
        diagram = new UMindMapDiagramImp();
        store.add(diagram);
        simple = new SimpleDiagram(store, diagram);
        root = new MMTopicPresentation();
        store.add(root);
        simple.addPresentation(root, null);
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        // The view factory is set before the DiagramView is built.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Only getCurrentDiagramView is overridden, so commands made by name find this test's view
        // and its selection.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    @AfterEach
    void tearDown() {
        // The current project is reset on the test's manager before the saved manager is
        // reinstated.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Creates a topic under parent on the given side through the executor and returns it. The
     * tests pass "right" or "left" for root children and null for deeper ones.
     */
    private IMMTopicPresentation child(IMMTopicPresentation parent, String side) {
        CreateMMTopicCommand create = new CreateMMTopicCommand();
        create.setDiagram(diagram);
        create.setParentTopic(parent);
        create.setSide(side);
        CommandExecutor.getInstance().execute(create);
        return create.getCreatedTopic();
    }

    @Test
    void newParentTopicTakesThePlaceOfTheSelectedSiblingsInOneTransaction() {
        IMMTopicPresentation a = child(root, "right");
        IMMTopicPresentation b = child(root, "right");
        IMMTopicPresentation c = child(root, "right");
        IMMTopicPresentation d = child(root, "right");
        // d is selected before b, yet the assertions expect the order b, d under the new topic.
        // The command therefore follows sibling order, not selection order.
        view.select(new UPresentation[] { (UPresentation) d, (UPresentation) b });
        int presentations = diagram.getPresentations().size();
        store.addEntityStoreListener(e -> commits++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateMMParentTopic"));

        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        // The new topic takes index 1, the place of b, the first selected topic in sibling order.
        // This turns root's children from a, b, c, d into a, made, c.
        IMMTopicPresentation made = (IMMTopicPresentation) root.getChildren().get(1);
        assertEquals(Arrays.asList(a, made, c), root.getChildren());
        // the selected topics go under the new one in their sibling order
        assertEquals(Arrays.asList(b, d), made.getChildren());
        assertSame(made, b.getParent());
        assertSame(made, d.getEdge().getParentTopic());
        assertSame(root, made.getEdge().getParentTopic());
        assertTrue(diagram.getFloatingTopics().isEmpty());
        assertEquals(IMMTopicPresentation.POSITION_RIGHT, made.getPosition());
        // the new topic and its edge
        assertEquals(presentations + 2, diagram.getPresentations().size());
        // d, now a grandchild, lies further right than the new topic's right edge.
        assertTrue(d.getMinX() > made.getMaxX());
    }

    @Test
    void selectionWithTopicsOfDifferentParentsChangesNothing() {
        IMMTopicPresentation a = child(root, "right");
        // b is a child of a, so the selection spans two parents.
        IMMTopicPresentation b = child(a, null);
        view.select(new UPresentation[] { (UPresentation) a, (UPresentation) b });
        store.addEntityStoreListener(e -> commits++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateMMParentTopic"));

        assertEquals(0, commits);
        assertEquals(Arrays.asList(a), root.getChildren());
    }

    @Test
    void movedTopicGoesUnderTheTargetWhichTakesItsPlace() {
        IMMTopicPresentation a = child(root, "right");
        IMMTopicPresentation b = child(root, "right");
        IMMTopicPresentation left = child(root, "left");
        // target hangs under left, a child of root on the left side.
        IMMTopicPresentation target = child(left, null);
        store.addEntityStoreListener(e -> commits++);

        SetMMParentTopicCommand command = new SetMMParentTopicCommand();
        command.setMovingTopic(a);
        command.setTargetTopic(target);
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, commits);
        // target takes a's former index 0 under root, and left is left with no children.
        assertEquals(Arrays.asList(target, b, left), root.getChildren());
        assertEquals(Arrays.asList(a), target.getChildren());
        assertTrue(left.getChildren().isEmpty());
        // the target comes over to the right side, and the moved topic with it
        assertEquals(IMMTopicPresentation.POSITION_RIGHT, target.getPosition());
        assertEquals(IMMTopicPresentation.POSITION_RIGHT, a.getPosition());
        assertSame(target, a.getEdge().getParentTopic());
    }

    @Test
    void openingATopicWithDescendantsUnfoldsItsWholeBranch() {
        IMMTopicPresentation a = child(root, "right");
        IMMTopicPresentation b = child(a, null);
        child(b, null);
        store.beginTransaction();
        // Both folds happen in one transaction before a alone is selected.
        b.setFolded(true);
        a.setFolded(true);
        store.commitTransaction();
        view.select(new UPresentation[] { (UPresentation) a });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("OpenMMTopic%descendants"));

        assertFalse(a.isFolded());
        assertFalse(b.isFolded());
        assertFalse(store.isInTransaction());

        // The plain command runs on the same selection after the descendants variant has unfolded
        // everything.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("OpenMMTopic"));
        // without descendants the topic stays open and its children with children are folded
        assertFalse(a.isFolded());
        assertTrue(b.isFolded());
    }

    @Test
    void openCloseFoldsTheSelectedTopicWithChildren() {
        IMMTopicPresentation a = child(root, "right");
        child(a, null);
        view.select(new UPresentation[] { (UPresentation) a });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("OpenCloseMMTopic"));

        assertTrue(a.isFolded());
        assertFalse(store.isInTransaction());
    }

    @Test
    void indentedLinesBecomeNestedTopicsUnderTheSelectedTopicInOneTransaction() {
        view.select(new UPresentation[] { root });
        store.addEntityStoreListener(e -> commits++);

        // Lines starting with a space or tab go under the previous unindented line. Here Plan gets
        // Buy and Pay, and Ship becomes a second child of root. That makes four new topics, all
        // selected afterwards.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateTopics%Plan\n Buy\n\tPay\nShip"));

        assertEquals(1, commits);
        assertEquals(2, root.getChildren().size());
        IMMTopicPresentation plan = (IMMTopicPresentation) root.getChildren().get(0);
        IMMTopicPresentation ship = (IMMTopicPresentation) root.getChildren().get(1);
        assertEquals("Plan", plan.getLabel());
        assertEquals("Ship", ship.getLabel());
        assertEquals(2, plan.getChildren().size());
        IMMTopicPresentation pay = (IMMTopicPresentation) plan.getChildren().get(1);
        assertEquals("Pay", pay.getLabel());
        assertSame(plan, pay.getEdge().getParentTopic());
        assertSame(root, ship.getEdge().getParentTopic());
        assertTrue(diagram.getPresentations().contains(pay.getEdge()));
        assertTrue(diagram.getFloatingTopics().isEmpty());
        assertEquals(4, view.getSelectedPresentations().length);
    }

    @Test
    void aSelectedTopicChangedToFloatingLosesItsLineAndMovesAwayFromItsSide() {
        IMMTopicPresentation a = child(root, "right");
        view.select(new UPresentation[] { (UPresentation) a });
        // x records a's left edge before the change, so the later check can show it moved right.
        double x = a.getMinX();
        int presentations = diagram.getPresentations().size();

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ChangeToFloatingTopic"));

        assertEquals(List.of(a), diagram.getFloatingTopics());
        assertTrue(root.getChildren().isEmpty());
        // One presentation fewer is expected, matching the edge removed from a.
        assertEquals(presentations - 1, diagram.getPresentations().size());
        assertTrue(a.getMinX() > x);
    }

    @Test
    void unfoldingAFoundTopicOpensItAndItsFoldedAncestors() {
        IMMTopicPresentation a = child(root, "right");
        IMMTopicPresentation b = child(a, null);
        child(b, null);
        store.beginTransaction();
        a.setFolded(true);
        b.setFolded(true);
        store.commitTransaction();

        UnfoldMMTopicCommand command = new UnfoldMMTopicCommand();
        // b lies inside a, and both are folded.
        command.setTopic(b);
        CommandExecutor.getInstance().execute(command);

        assertFalse(a.isFolded());
        assertFalse(b.isFolded());
    }

    @Test
    void deletingAUserIconByIndexWritesTheRemainingIconsIntoTheProject() {
        // The system icon list is global, so it is cleared first and cleared again at the end.
        // That keeps the star and flag icons out of other tests.
        MMUserIconInfo icons = MMUserIconManager.instance().getSystemUserIconInfo();
        icons.clear();
        icons.addUserIcon(new UserIcon("star"));
        icons.addUserIcon(new UserIcon("flag"));
        DeleteMMUserIconCommand cmd = (DeleteMMUserIconCommand) CommandFactory.createCommand("DeleteMMUserIcon");
        // Index 0 is the first icon added, star, so only flag should remain in the list and in the
        // value stored under PROJECT_USER_ICONS.
        cmd.setIndices(new int[] {0});

        CommandExecutor.getInstance().execute(cmd);

        icons = MMUserIconManager.instance().getSystemUserIconInfo();
        assertEquals(List.of("flag"), icons.getUserIcons().stream().map(i -> ((UserIcon) i).getUuid()).toList());
        assertEquals(List.of("flag"), store.lookup(MMUserIconManager.PROJECT_USER_ICONS));
        icons.clear();
    }
}
