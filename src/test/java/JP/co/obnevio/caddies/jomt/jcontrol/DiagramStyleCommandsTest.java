/*
 * Tests run style and visibility commands by name after putting a selection into a DiagramView,
 * which a stub ApplicationContext returns as the current diagram view. setUp builds one committed
 * transaction containing a class diagram in the project model with the classifiers Order and Item,
 * an 80x40 box for each (Order at 0,0 and Item at 200,100), and an association line between the
 * boxes. After that it attaches a store listener that increments commits. Each test checks the
 * style values that were written and, in most cases, expects commits to rise by one per command
 * run. The AppContext statics that setUp replaces are saved first and restored in tearDown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * Style and visibility commands of the diagram editor's popup menus and property panels, run by
 * name on the selection of the current class diagram.
 */
class DiagramStyleCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private DiagramView view;

    private UDiagramImp diagram;

    private UModel root;

    private ClassifierPresentation orderBox;

    private AssociationPresentation line;

    /**
     * Incremented by the store listener attached at the end of setUp. Tests that commit extra
     * fixture data reset it to 0 afterwards, so only command runs are counted.
     */
    private int commits;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Preference reads and writes go to a file in the per-test temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        // The root is registered as the project model, and the diagram is placed in its namespace
        // below.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        orderBox = box(new ClassifierPresentation(), order, 0, 0);
        ClassifierPresentation itemBox = box(new ClassifierPresentation(), item, 200, 100);
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        line = new AssociationPresentation();
        store.add(line);
        simple.addPresentation(line, association);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        // Points are computed only after both end boxes are set, so the line starts with a shape
        // that matches its ends.
        line.updatePoints();
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Commands that ask for the current diagram view get this view, and so they act on the
        // selection that run puts into it.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // The listener is added last so setUp's own commit is not counted. Tests that use only the
        // fixture start with commits at 0.
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Places a classifier box on the diagram with a fixed 80x40 size. It must be called inside an
     * open transaction. The generic return type lets callers keep the subtype, as the use case
     * test does.
     */
    private <T extends ClassifierPresentation> T box(T box, UClassifier model, double x, double y) {
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setSize(80, 40);
        return box;
    }

    /**
     * Replaces the selection, then builds the command from its name. In these tests the text after
     * "%" is the value expected to be written, and names without it are used for commands that
     * flip a value.
     */
    private void run(String name, UPresentation... selection) {
        view.select(selection);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand(name));
    }

    @Test
    void lineArrowAndLineTypeAreWrittenOnTheSelectedFlowOnly() {
        store.beginTransaction();
        TransitionPresentation flow = new TransitionPresentation();
        store.add(flow);
        new SimpleDiagram(store, diagram).addPresentation(flow, null);
        store.commitTransaction();
        commits = 0;

        // Both the flow and the association are selected, but only the flow is expected to get the
        // arrow and line type. The association's line.type entry stays null. The two runs give two
        // commits.
        run("SetLineArrow%endarrow", flow, line);
        run("SetLineType%dash2", flow, line);

        assertEquals(2, commits);
        assertEquals("endarrow", StyleSupport.getLineArrowTypeWithAuto(flow));
        assertEquals("dash2", StyleSupport.getLineTypeWithAuto(flow));
        assertEquals(null, line.getStyleMapFromKey("line.type"));
    }

    @Test
    void lineJumpIsSetAndWithoutAValueTurnedOver() {
        // First the jump is set explicitly to "false". Then the run with no value is expected to
        // turn it over to "true".
        run("SetLineJump%false", line);
        assertEquals("false", StyleSupport.getLineJumpValue(line));

        run("SetLineJump", line);
        assertEquals("true", StyleSupport.getLineJumpValue(line));
        assertEquals(2, commits);
    }

    @Test
    void rightAngleLineShapeSquaresTheBendsAndStraightShapeDropsThem() {
        store.beginTransaction();
        // One bend at (150, 30) between the boxes. A right-angle shape is expected to give more
        // than one bend, where each neighbouring pair shares either x or y. The straight shape
        // then drops every bend.
        line.setPoints(new Pnt2d[] {new Pnt2d(150, 30)});
        store.commitTransaction();

        run("SetLineShape%line_right_angle", line);

        assertTrue(line.isRightAngleConstraint());
        Pnt2d[] bends = line.getPoints();
        assertTrue(bends.length > 1);
        for (int i = 1; i < bends.length; i++) {
            assertTrue(bends[i - 1].x == bends[i].x || bends[i - 1].y == bends[i].y);
        }

        run("SetLineShape%line", line);

        assertEquals("line", StyleSupport.getLineShapeWithAuto(line));
        assertEquals(0, line.getPoints().length);
    }

    @Test
    void rightAngleConstraintIsSetAndClearedOnTheSelectedLine() {
        // Setting the constraint to false also leaves the line with no bend points. The two runs
        // give two commits.
        run("SetRightAngleConstraint%true", line);
        assertTrue(line.isRightAngleConstraint());

        run("SetRightAngleConstraint%false", line);
        assertFalse(line.isRightAngleConstraint());
        assertEquals(0, line.getPoints().length);
        assertEquals(2, commits);
    }

    @Test
    void constraintVisibilityOfTheSelectedBoxIsTurnedOver() {
        // The constraint starts visible, and the command without a value turns it off with one
        // commit.
        assertTrue(orderBox.getConstraintVisibility());

        run("SetConstraintVisible", orderBox);

        assertFalse(orderBox.getConstraintVisibility());
        assertEquals(1, commits);
    }

    @Test
    void frameDiagramNameAndTypeAreShownOnTheSelectedFrame() {
        store.beginTransaction();
        FramePresentation frame = new FramePresentation();
        store.add(frame);
        new SimpleDiagram(store, diagram).addPresentation(frame, null);
        store.commitTransaction();
        commits = 0;

        // The run with "%true" and the run without a value are both expected to leave "true" in
        // their frame style keys.
        run("SetFrameDiagramNameVisible%true", frame);
        run("SetFrameModelElementTypeVisible", frame);

        assertEquals("true", frame.getStyleMapFromKey("frame.diagram_name_visibility"));
        assertEquals("true", frame.getStyleMapFromKey("frame.model_element_type_visibility"));
        assertEquals(2, commits);
    }

    @Test
    void textStyleDrawsABorderAroundTheSelectedText() {
        store.beginTransaction();
        TextPresentation text = new TextPresentation();
        store.add(text);
        new SimpleDiagram(store, diagram).addPresentation(text, null);
        store.commitTransaction();
        commits = 0;

        // The selection also holds orderBox. The single commit and the border_rect shape are
        // checked on the text.
        run("SetTextStyle%border_rect", text, orderBox);

        assertEquals(1, commits);
        assertEquals("border_rect", StyleSupport.getShapeWithAuto(text));
    }

    @Test
    void useCaseNameIsMovedOutOfTheOvalAndBack() {
        store.beginTransaction();
        UseCasePresentation oval = box(new UseCasePresentation(),
                new SimpleClassifier(store).createClassifier(root, "Pay"), 0, 200);
        store.commitTransaction();
        // The starting value is recorded rather than assumed. The first run must invert it and the
        // second must restore it.
        boolean before = oval.isWithinOvalName();

        run("SetUseCaseNameInOval", oval);
        assertEquals(!before, oval.isWithinOvalName());

        run("SetUseCaseNameInOval", oval);
        assertEquals(before, oval.isWithinOvalName());
    }

    @Test
    void templateParameterVisibilityAndLayoutAreTurnedOverOnTheSelectedBox() {
        boolean visible = orderBox.isTemplateParameterVisibility();
        boolean multiline = orderBox.isTemplateParameterMultiline();
        boolean names = orderBox.isBoundClassTemplateParameterNameVisibility();

        // The association in the selection is expected to be skipped. Each run flips one flag on
        // orderBox, giving three commits.
        run("SetTemplateParametersVisibility", orderBox, line);
        run("SetTemplateParameterMuiltiline", orderBox, line);
        run("SetBoundTemplateParameterNameVisibility", orderBox, line);

        assertEquals(!visible, orderBox.isTemplateParameterVisibility());
        assertEquals(!multiline, orderBox.isTemplateParameterMultiline());
        assertEquals(!names, orderBox.isBoundClassTemplateParameterNameVisibility());
        assertEquals(3, commits);
    }

    @Test
    void allHiddenNotesOfTheDiagramAreShownWithoutASelection() {
        store.beginTransaction();
        NotePresentation note = new NotePresentation();
        store.add(note);
        new SimpleDiagram(store, diagram).addPresentation(note, null);
        note.setVisibility(false);
        store.commitTransaction();
        commits = 0;

        // Runs with an empty selection. The hidden note is still expected to become visible, in
        // one commit.
        run("SetAllNotesVisible");

        assertTrue(note.getVisibility());
        assertEquals(1, commits);
    }
}
