/*
 * Tests that run mind-map style commands and a traceability-map command by name through the shared
 * CommandExecutor against a project holding one mind map. setUp replaces global AppContext state
 * (batch mode, project manager, current project, preferences, view factory, application context),
 * and tearDown puts back what it saved. The fixture is a center root topic and one child made by
 * CreateMMTopicCommand, whose edge gets line.width 3. The commit counter is registered last, so
 * each test counts only the store commits made by the command under test, and then checks the
 * resulting style-map values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * マインドマップのスタイルのテンプレート (ApplyTemplateFromPrj/FromDgm) とトレーサビリティマップの作成。
 */
class MindmapTemplateCommandsTest {

    /**
     * JUnit gives each test a fresh directory, and setUp creates the preference store's file
     * inside it.
     */
    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UMindMapDiagramImp diagram;

    private IMMTopicPresentation root;

    private IMMTopicPresentation child;

    /**
     * Counts entity-store notifications after setUp; tests that commit their own fixture changes
     * set it back to 0 first.
     */
    private int[] commits = new int[1];

    private UModel model;

    @BeforeEach
    void setUp() {
        // Saved so tearDown can restore the batch flag; commands then run in batch mode for the
        // whole test.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        store = new JomtEntityStore();
        // The manager is swapped first, so the saved project is the one held by the instance that
        // tearDown later resets before it restores the old manager.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // The root topic is added to the store and the diagram inside one transaction, and set as
        // the center topic.
        store.beginTransaction();
        model = new SimpleModel(store).createRootModel();
        diagram = new UMindMapDiagramImp();
        store.add(diagram);
        MMTopicPresentation topic = new MMTopicPresentation();
        store.add(topic);
        new SimpleDiagram(store, diagram).addPresentation(topic, null);
        topic.setPosition(IMMTopicPresentation.POSITION_CENTER);
        store.commitTransaction();
        root = topic;
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Commands that ask for the current diagram view get this view of the test diagram.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // The child is made by the creation command under root, which gives it the edge used
        // below.
        CreateMMTopicCommand create = new CreateMMTopicCommand();
        create.setDiagram(diagram);
        create.setParentTopic(root);
        CommandExecutor.getInstance().execute(create);
        child = create.getCreatedTopic();
        store.beginTransaction();
        // A non-default edge width gives the tests a value to watch being reset or kept.
        child.getEdge().addStyleMap("line.width", "3");
        store.commitTransaction();
        // Registered after all fixture commits, so the counter starts at 0 in each test.
        store.addEntityStoreListener(e -> commits[0]++);
    }

    @AfterEach
    void tearDown() {
        // Clears the shared selection singleton so the next test does not start with this diagram
        // selected.
        SelectionManager.getInstance().setSelectedObjects(null);
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void templateChosenInTheTreeSetsItsSpacingAndResetsTheEdges() {
        // The Prj variant takes its diagram from the selected objects, and the number after %
        // picks a template.
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(diagram));

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ApplyTemplateFromPrj%1"));

        assertEquals(1, commits[0]);
        assertEquals("15", diagram.getStyleMapFromKey("topic.space.horizontal.0"));
        // Template 1 sets a spacing of 15, so the child's left edge lands exactly 15 right of the
        // root's right edge.
        assertEquals(root.getMaxX() + 15, child.getMinX(), 1e-9);
        assertNull(child.getEdge().getStyleMapFromKey("line.width"));
        assertEquals("1", diagram.getStyleMapFromKey("line.width"));
    }

    @Test
    void templateAppliedToTheOpenEditorsMap() {
        // No selection is set: the Dgm variant works on the diagram of the current view, and
        // template 2 leaves a gap of 60.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ApplyTemplateFromDgm%2"));

        assertEquals(1, commits[0]);
        assertEquals(root.getMaxX() + 60, child.getMinX(), 1e-9);
    }

    @Test
    void aTemplateNumberOutsideTheListChangesNothing() {
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(diagram));
        double x = child.getMinX();

        // Template 7 is outside the list, so no commit is made, the position stays and the edge
        // keeps its width of 3.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ApplyTemplateFromPrj%7"));

        assertEquals(0, commits[0]);
        assertEquals(x, child.getMinX(), 1e-9);
        assertEquals("3", child.getEdge().getStyleMapFromKey("line.width"));
    }

    @Test
    void traceabilityMapIsMadeUnderTheChosenPackage() {
        store.beginTransaction();
        UPackage pkg = new SimplePackage(store).createPackage(model, "Orders");
        store.commitTransaction();
        // The package commit was counted, so the counter is reset before the command runs.
        commits[0] = 0;
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(pkg));

        CreateTraceabilityMapFromPrjCommand command = (CreateTraceabilityMapFromPrjCommand) CommandFactory
                .createCommand("CreateTraceabilityMapFromPrj");
        CommandExecutor.getInstance().execute(command);

        UDiagram map = command.getCreatedDiagram();
        assertEquals(1, commits[0]);
        assertEquals(pkg, map.getNamespace());
        // The first map made here gets the index 0 in its name, and the center topic carries the
        // same label.
        assertEquals("Traceability0", map.getNameString());
        IMMTopicPresentation center = ((UMindMapDiagram) map).getRoot();
        assertEquals("Traceability0", center.getLabel());
        assertEquals(IMMTopicPresentation.POSITION_CENTER, center.getPosition());
        assertEquals("true", SimpleModelElement.getTaggedValue(map, "jude.traceability_map").getValue().getBody());
        // The map stores the package's id under refer.id, in addition to the tagged value that
        // marks it as a traceability map.
        assertEquals(pkg.getId(), map.getStyleMapFromKey("refer.id"));
        assertEquals("10", map.getStyleMapFromKey("topic.space.horizontal.0"));
        assertEquals("40", map.getStyleMapFromKey("topic.space.horizontal.1"));
        assertEquals("200", map.getStyleMapFromKey("req.show.topic.max.width"));
        assertEquals("3", map.getStyleMapFromKey("req.show.topic.hierarchy"));
    }

    /**
     * Selects the given presentations in the current view, then runs the named command on them.
     * copyOf turns the IUPresentation varargs into the UPresentation[] that select takes, and it
     * would throw ArrayStoreException for an element that is not a UPresentation.
     */
    private void runOn(String name, IUPresentation... selection) {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        view.select(java.util.Arrays.copyOf(selection, selection.length, UPresentation[].class));
        CommandExecutor.getInstance().execute(CommandFactory.createCommand(name));
    }

    @Test
    void topicAndEdgeShapesAndEdgeWidthAreSetOnTheSelectionOnly() {
        // root is in this selection too, yet the assertions below expect it to keep no shape.
        runOn("SetMMTopicStyle%line", child, child.getEdge(), root);
        runOn("SetMMEdgeStyle%linear", child, child.getEdge());
        runOn("SetMMLineWidth%5", child.getEdge());

        // One commit for each of the three commands.
        assertEquals(3, commits[0]);
        assertEquals("line", child.getStyleMapFromKey("shape"));
        assertNull(root.getStyleMapFromKey("shape"));
        assertEquals("linear", child.getEdge().getStyleMapFromKey("shape"));
        assertEquals("5", child.getEdge().getStyleMapFromKey("line.width"));
    }

    @Test
    void boundaryIsShownStyledAndHiddenAgainOnTheSelectedTopic() {
        // root is selected as well but gets no boundary; only the child's boundary is created and
        // added to the diagram.
        runOn("SetMMBoundaryVisible", child, root);

        IMMBoundaryPresentation boundary = child.getBoundary();
        assertTrue(diagram.getPresentations().contains(boundary));
        assertTrue(MMStyleUtil.isBoundaryVisible(child));
        assertNull(root.getBoundary());

        runOn("SetMMBoundaryStyle%straightLine", boundary);
        assertEquals("straightLine", boundary.getStyleMapFromKey("shape"));

        // A second toggle hides the boundary and removes it from both the diagram and the store.
        runOn("SetMMBoundaryVisible", child);
        assertFalse(diagram.getPresentations().contains(boundary));
        assertFalse(store.contains(boundary));
        assertFalse(MMStyleUtil.isBoundaryVisible(child));

        // A third toggle shows a new boundary again, making four commits in all: show, style,
        // hide, show.
        runOn("SetMMBoundaryVisible", child);
        assertTrue(diagram.getPresentations().contains(child.getBoundary()));
        assertEquals(4, commits[0]);
    }

    @Test
    void defaultStyleClearsTheStylesOfTheSelectedTopicAndEdge() {
        // Gives the child a topic shape as well as the edge width from setUp, then resets the
        // counter.
        store.beginTransaction();
        child.addStyleMap("shape", "line");
        store.commitTransaction();
        commits[0] = 0;

        // One command in one commit clears both the topic's shape and the edge's line.width.
        runOn("SetMMDefaultStyle", child, child.getEdge());

        assertEquals(1, commits[0]);
        assertNull(child.getStyleMapFromKey("shape"));
        assertNull(child.getEdge().getStyleMapFromKey("line.width"));
    }
}
