/*
 * Tests the ReLayout command on a mind map. With one topic selected, it lays that topic's side out
 * again in a single commit, putting a moved topic back where layout placed it. With nothing
 * selected, it neither commits nor moves anything. setUp builds a mind-map diagram with a centre
 * root topic in a new project and puts a DiagramView over it. It installs an ApplicationContext
 * whose getCurrentDiagramView returns that view, which is how the executed commands reach the
 * diagram and its selection. child() adds topics under the root through CreateMMTopicCommand, and
 * tearDown restores the context, current project, manager and batch mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * マインドマップの並べ直し: 選んだトピックの側の枝が並べ直され、ずらしたトピックは元の並びに戻ります。
 */
class ReLayoutCommandTest {

    /**
     * Fresh per-test directory for the preference store file.
     */
    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    /**
     * Mind-map diagram shared by setUp, child() and the tests.
     */
    private UMindMapDiagramImp diagram;

    /**
     * View returned by the overriding context; its selection is what ReLayout reads.
     */
    private DiagramView view;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        diagram = new UMindMapDiagramImp();
        store.add(diagram);
        MMTopicPresentation root = new MMTopicPresentation();
        store.add(root);
        new SimpleDiagram(store, diagram).addPresentation(root, null);
        // The root is marked as the centre topic that child topics are laid out around.
        root.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Only getCurrentDiagramView is overridden, so commands that ask the context for the
        // current view get this test's view.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Runs CreateMMTopicCommand through the executor with the root as parent and returns the new
     * topic. Its location right after creation is the laid-out place the first test compares
     * against.
     */
    private IMMTopicPresentation child() {
        CreateMMTopicCommand command = new CreateMMTopicCommand();
        command.setDiagram(diagram);
        command.setParentTopic(diagram.getRoot());
        CommandExecutor.getInstance().execute(command);
        return command.getCreatedTopic();
    }

    @Test
    void aMovedTopicIsPutBackWhenItsSideIsLaidOutAgain() {
        IMMTopicPresentation first = child();
        IMMTopicPresentation second = child();
        // Reference point: second's location as laid out when it was created.
        Pnt2d laidOut = second.getLocation();
        store.beginTransaction();
        // Moves second by (500, 400) in its own transaction, so a topic laid out at (x, y) now
        // sits at (x+500, y+400).
        second.setLocation(new Pnt2d(laidOut.x + 500, laidOut.y + 400));
        store.commitTransaction();
        assertNotEquals(laidOut, second.getLocation());
        // Only second is selected, so ReLayout works on its side of the root.
        view.select(new UPresentation[] { (UPresentation) second });
        int[] commits = new int[1];
        // Registered after the move's commit, so only commits made by ReLayout are counted.
        store.addEntityStoreListener(e -> commits[0]++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ReLayout"));

        // Exactly one commit, and second is back at its laid-out location.
        assertEquals(1, commits[0]);
        assertEquals(laidOut, second.getLocation());
    }

    @Test
    void nothingSelectedLaysOutNothing() {
        // The topic is moved to (900, 900) and the selection is emptied.
        IMMTopicPresentation topic = child();
        store.beginTransaction();
        topic.setLocation(new Pnt2d(900, 900));
        store.commitTransaction();
        view.select(new UPresentation[0]);
        int[] commits = new int[1];
        store.addEntityStoreListener(e -> commits[0]++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ReLayout"));

        // No commit and no movement: with an empty selection there is no side to lay out.
        assertEquals(0, commits[0]);
        assertEquals(new Pnt2d(900, 900), topic.getLocation());
    }
}
