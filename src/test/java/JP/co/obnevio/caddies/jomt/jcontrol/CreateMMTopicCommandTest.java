/*
 * Checks the mind-map commands that add topics, brother topics, boundaries and topics carrying a
 * hyperlink or an image, and checks deleting a topic subtree from the diagram. setUp swaps in
 * batch mode, a fresh ApplicationContext, the ProjectManager singleton and a new Project over this
 * test's store, and tearDown restores each of them. Most tests build a centred root through
 * rootOf, which also registers a listener that bumps commits. The tests then expect exactly one
 * store notification per executed command, which means each command runs in a single transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

class CreateMMTopicCommandTest {

    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    /**
     * Incremented by every store listener registered in a test. A count of 1 after a command means
     * the command produced one notification.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedContext = AppContext.applicationContext;
        // A new context keeps the view-settings mode set in a test from reaching later tests.
        // tearDown puts the saved context back.
        AppContext.applicationContext = new ApplicationContext();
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
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void childTopicIsAddedUnderTheGivenTopicInOneTransaction() {
        store.beginTransaction();
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        MMTopicPresentation root = new MMTopicPresentation();
        store.add(root);
        new SimpleDiagram(store, diagram).addPresentation(root, null);
        // The root is centred, and the first test expects a child under it to be placed on the
        // right.
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        int before = diagram.getPresentations().size();
        // Mode 1 is set before the command so the test can check afterwards that the command left
        // it at 1.
        AppContext.applicationContext.getViewSettings().setMode(1);
        // Registered only after the fixture's commit, so only the command's own notification is
        // counted.
        store.addEntityStoreListener(e -> commits++);

        CreateMMTopicCommand command = new CreateMMTopicCommand();
        command.setDiagram(diagram);
        command.setParentTopic(root);
        CommandExecutor.getInstance().execute(command);

        IMMTopicPresentation child = command.getCreatedTopic();
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertEquals(1, root.getChildren().size());
        assertSame(child, root.getChildren().get(0));
        assertSame(root, child.getParent());
        assertTrue(store.contains(child));
        // the topic and the edge to its parent
        assertEquals(before + 2, diagram.getPresentations().size());
        assertEquals(IMMTopicPresentation.POSITION_RIGHT, child.getPosition());
        // mode 2 only while committing
        assertEquals(1, AppContext.applicationContext.getViewSettings().getMode());
    }

    @Test
    void aTopicDeletedFromTheDiagramTakesItsEdgeAndItsChildTopicsWithIt() {
        store.beginTransaction();
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        MMTopicPresentation root = new MMTopicPresentation();
        store.add(root);
        new SimpleDiagram(store, diagram).addPresentation(root, null);
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        // Builds root, then child, then grandchild. Each step runs its own command and
        // transaction.
        IMMTopicPresentation child = topicUnder(diagram, root);
        topicUnder(diagram, child);

        // Edit > Delete from Model hands a topic (it has no model) to DeleteFromDgm.
        DeleteFromDgmCommand delete = (DeleteFromDgmCommand) CommandFactory.createCommand("DeleteFromDgm");
        delete.setPresentations(new IUPresentation[] {child});
        delete.setDiagram(diagram);
        CommandExecutor.getInstance().execute(delete);

        // Only the root is left: deleting the child also removed its edge, the grandchild and the
        // grandchild's edge.
        assertEquals(List.of(root), diagram.getPresentations());
        // The parent link is cleared on the model side too, not just on the drawing.
        assertTrue(root.getChildren().isEmpty());
    }

    @Test
    void aBrotherTopicByNameGoesBeforeTheSelectedTopicUnderTheSameParent() {
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        MMTopicPresentation root = rootOf(diagram);
        IMMTopicPresentation first = topicUnder(diagram, root);
        IMMTopicPresentation second = topicUnder(diagram, root);
        // DiagramView needs a view factory before it can be constructed, so the Swing one is
        // installed first.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // The second topic is selected, so the new brother is placed relative to it.
        view.select(new UPresentation[] {(UPresentation) second});
        // The replaced context returns this view, so any code that asks the context for the
        // current view gets the one holding the selection.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // Reset because rootOf's listener also counted the two topicUnder commands.
        commits = 0;

        // The command is looked up by name. With this name the assertions expect the new brother
        // at index 1, between first and second.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateMMBrotherTopic%previous"));

        assertEquals(1, commits);
        List children = root.getChildren();
        assertEquals(3, children.size());
        assertSame(first, children.get(0));
        assertSame(second, children.get(2));
        IMMTopicPresentation brother = (IMMTopicPresentation) children.get(1);
        assertSame(root, brother.getParent());
        assertSame(root, brother.getEdge().getParentTopic());
        // The brother takes the selected topic's side rather than choosing a side of its own.
        assertEquals(second.getPosition(), brother.getPosition());
        assertTrue(diagram.getPresentations().contains(brother));
    }

    @Test
    void aBoundaryIsAddedAroundTheTopicAndShownByItsStyle() {
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        MMTopicPresentation root = rootOf(diagram);
        IMMTopicPresentation child = topicUnder(diagram, root);
        commits = 0;

        CreateMMBoundaryCommand command = new CreateMMBoundaryCommand();
        command.setTopic(child);
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, commits);
        IMMBoundaryPresentation boundary = child.getBoundary();
        assertSame(child, boundary.getTopic());
        assertTrue(diagram.getPresentations().contains(boundary));
        // The boundary is recorded on the topic as a style entry whose value is the string "true".
        assertEquals("true", child.getStyleMapFromKey(MMStyleUtil.BOUNDARY));
    }

    /**
     * Runs a whole CreateMMTopicCommand through the executor and returns the topic it made. Each
     * call is therefore a separate transaction that a registered listener sees.
     */
    private IMMTopicPresentation topicUnder(UMindMapDiagramImp diagram, IMMTopicPresentation parent) {
        CreateMMTopicCommand command = new CreateMMTopicCommand();
        command.setDiagram(diagram);
        command.setParentTopic(parent);
        CommandExecutor.getInstance().execute(command);
        return command.getCreatedTopic();
    }

    /**
     * Adds the diagram and a centred root in one transaction. The commit listener is registered
     * only after that commit, so the setup itself is not counted. Each call adds another listener,
     * so a test should call it once.
     */
    private MMTopicPresentation rootOf(UMindMapDiagramImp diagram) {
        store.beginTransaction();
        store.add(diagram);
        MMTopicPresentation root = new MMTopicPresentation();
        store.add(root);
        new SimpleDiagram(store, diagram).addPresentation(root, null);
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        return root;
    }

    @Test
    void topicWithHyperlinkIsAddedUnderTheParentCarryingTheLinkInOneTransaction() {
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        MMTopicPresentation root = rootOf(diagram);
        Hyperlink link = new Hyperlink();
        link.setType("url");
        // The link is plain data held by the command. The assertions expect the child to carry one
        // hyperlink with this name and no other.
        link.setName("https://example.org/spec");

        CreateTopicWithHyperlinkCommand command =
                (CreateTopicWithHyperlinkCommand) CommandFactory.createCommand("CreateTopicWithHyperlink");
        command.setDiagram(diagram);
        command.setParentPresentation(root);
        command.setTopicText("spec");
        command.setHyperlink(link);
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, commits);
        IMMTopicPresentation child = (IMMTopicPresentation) root.getChildren().get(0);
        assertEquals("spec", child.getLabel());
        List<Hyperlink> links = HyperlinkUtil.getHyperlinks(child);
        assertEquals(1, links.size());
        assertEquals("https://example.org/spec", links.get(0).getName());
    }

    @Test
    void topicWithImageIsAddedUnderTheParentShowingTheImageInOneTransaction() throws Exception {
        // A 40 by 20 PNG is written into the temporary directory, so the width check below has a
        // known value.
        File png = dir.resolve("logo.png").toFile();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        PreferenceStore savedPreferences = AppContext.preferences;
        // Preferences point at a file inside the temporary directory while the command runs.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        MMTopicPresentation root = rootOf(diagram);
        try {
            CreateTopicWithImageCommand command =
                    (CreateTopicWithImageCommand) CommandFactory.createCommand("CreateTopicWithImage");
            command.setDiagram(diagram);
            command.setParentTopic(root);
            command.setImageFile(png);
            CommandExecutor.getInstance().execute(command);
        } finally {
            // Restored in finally, so a failing command still leaves the global preferences as
            // they were.
            AppContext.preferences = savedPreferences;
        }

        assertEquals(1, commits);
        IMMTopicPresentation child = (IMMTopicPresentation) root.getChildren().get(0);
        // 40 is the width of the PNG written above.
        assertEquals(40, child.getImagePresentation().getImage().getWidth(null));
        // The image presentation is stored as its own entity, not just referenced from the topic.
        assertTrue(store.contains(child.getImagePresentation()));
    }
}
