/*
 * Tests the verify-dependency drawing mode on a requirement diagram holding requirements Speed at
 * (20, 20) and Weight at (20, 200) and a test case SpeedTest at (250, 20). The three models are
 * made the same way and differ only in the presentation class placed for them. setUp replaces the
 * project manager, the current project, the application context, the preferences and batch mode on
 * the global AppContext, and tearDown restores them. The test drags between boxes with press and
 * release events alone, checking which drags add a dependency and how many commits follow.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TestCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

/**
 * 検証の依存関係を作るモード: 要求からテストケースへドラッグすると "verify" の依存関係が一つのトランザクションで
 * でき、テストケースから始めたドラッグや要求どうしでは何もできないこと (線の向きの設定は既定の入)。
 */
class CreateVerifyDependencyModeTest {

    /**
     * Saved in setUp and restored in tearDown, so the global AppContext is left as it was.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private JomtEntityStore store;

    /**
     * Counts store events from the listener added after the setup commit.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        savedPreferences = AppContext.preferences;
        // The preferences are replaced by a store created with no file.
        AppContext.preferences = new PreferenceStore(null);
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void tearDown() {
        AppContext.setBatchMode(savedBatchMode);
        AppContext.preferences = savedPreferences;
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void aDragFromARequirementToATestCaseCreatesAVerifyDependencyOnlyInThatDirection() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Requirement Diagram");
        UClassifier speed = new SimpleClassifier(store).createClassifier(root, "Speed");
        UClassifier weight = new SimpleClassifier(store).createClassifier(root, "Weight");
        UClassifier speedTest = new SimpleClassifier(store).createClassifier(root, "SpeedTest");
        place(simpleDiagram, new RequirementPresentation(), speed, 20, 20);
        place(simpleDiagram, new RequirementPresentation(), weight, 20, 200);
        place(simpleDiagram, new TestCasePresentation(), speedTest, 250, 20);
        // The whole diagram is set up in one committed transaction before the listener is added,
        // so its commit is not counted.
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // The Swing view factory is set before the DiagramView is built.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.setProject(AppContext.projectManager.getCurrentProject());
        DiagramMode mode = new CreateVerifyDependencyMode();
        mode.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {mode});
        DiagramCanvas canvas = view.getCanvas();

        // From SpeedTest back to Speed, against the allowed direction, and then from Speed to
        // Weight, two requirements: neither drag makes a dependency.
        drag(canvas, 260, 30, 30, 30);
        drag(canvas, 30, 30, 30, 210);
        assertEquals(3, diagram.getPresentations().size());
        // No presentation and no commit after the two rejected drags, so a rejected drag leaves
        // nothing behind.
        assertEquals(0, commits);

        // From inside Speed at (30, 30) to inside SpeedTest at (260, 30), the one allowed
        // direction.
        drag(canvas, 30, 30, 260, 30);
        assertEquals(4, diagram.getPresentations().size());
        // The three boxes hold indexes 0 to 2, so the new line is at index 3.
        DependencyPresentation line = (DependencyPresentation) diagram.getPresentations().get(3);
        UDependency dependency = (UDependency) line.getModel();
        // The requirement where the drag began is the supplier and the test case the client, and
        // the dependency carries the "verify" stereotype.
        assertSame(speed, dependency.getSupplier().get(0));
        assertSame(speedTest, dependency.getClient().get(0));
        assertTrue(dependency.hasStereotype("verify"));
        assertEquals(1, commits);
    }

    /**
     * Must run inside an open transaction: the box is added to the store and to the diagram for
     * model, sized by resize, then moved so its top-left is (x, y).
     */
    private void place(SimpleDiagram simpleDiagram, ClassifierPresentation box, UClassifier model, double x, double y) {
        store.add(box);
        simpleDiagram.addPresentation(box, model);
        box.resize();
        box.setLocation(new Pnt2d(x, y));
    }

    /**
     * Only press and release are sent, with no drag event between them, and the mode still draws
     * the line from them; dispatchEvent handles both before returning.
     */
    private static void drag(DiagramCanvas canvas, int fromX, int fromY, int toX, int toY) {
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, fromX, fromY, 1,
                false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, toX, toY, 1,
                false, MouseEvent.BUTTON1));
    }
}
