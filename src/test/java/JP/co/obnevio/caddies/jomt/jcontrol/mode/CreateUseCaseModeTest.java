/*
 * Tests the use-case creation mode on a use case diagram that holds one class box, Order, at (200,
 * 30). setUp puts a fresh project manager, a new project, a plain ApplicationContext and batch
 * mode on the global AppContext, and tearDown restores them. The test builds the diagram in one
 * committed transaction, attaches a commit counter, opens a DiagramView whose only mode is
 * CreateUseCaseMode, then sends single mouse presses to the canvas: one on the class, which must
 * create nothing, and one on empty space, which must create a use case at that point in one
 * commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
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
 * ユースケースを作るモード: 図の空いた所を押すとそこにユースケースが一つのトランザクションで作られ、
 * パッケージでない表示の上では作られないこと。
 */
class CreateUseCaseModeTest {

    /**
     * The saved fields hold the AppContext globals that setUp replaces; tearDown puts them back in
     * reverse order.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private JomtEntityStore store;

    /**
     * Counts store events; the listener is added after the setup commit, so the count starts at
     * zero.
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
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void tearDown() {
        AppContext.setBatchMode(savedBatchMode);
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void aPressOnTheEmptyDiagramCreatesAUseCaseThereAndAPressOnAClassCreatesNothing() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("UseCase Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, order);
        box.resize();
        box.setLocation(new Pnt2d(200, 30));
        store.commitTransaction();
        // Added after the commit above, so the diagram setup itself is not counted.
        store.addEntityStoreListener(e -> commits++);

        // The Swing view factory is set before the DiagramView is built.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.setProject(AppContext.projectManager.getCurrentProject());
        DiagramMode mode = new CreateUseCaseMode();
        mode.setEditor(view);
        // The creation mode is the only mode, so each press goes straight to it with no tool
        // selection.
        view.getModeManager().setModes(new EditMode[] {mode});
        DiagramCanvas canvas = view.getCanvas();

        // (210, 40) falls inside the Order box, so no use case is made: still one presentation and
        // no commit.
        press(canvas, 210, 40);
        assertEquals(1, diagram.getPresentations().size());
        assertEquals(0, commits);

        // (40, 50) is empty diagram space; a press alone, with no release, is enough to create the
        // use case.
        press(canvas, 40, 50);
        assertEquals(2, diagram.getPresentations().size());
        // The box stays at index 0, so the new presentation is at index 1.
        UPresentation created = (UPresentation) diagram.getPresentations().get(1);
        assertTrue(created instanceof UseCasePresentation);
        assertTrue(created.getModel() instanceof UUseCase);
        // The new use case goes into the diagram's namespace, the root model.
        assertSame(root, created.getModel().getNamespace());
        // With this CoordinateConverter the press point (40, 50) becomes the use case's location
        // unchanged.
        assertEquals(new Pnt2d(40, 50), ((UseCasePresentation) created).getLocation());
        assertEquals(1, commits);
    }

    /**
     * Sends only a press, with button 1 and a click count of 1; dispatchEvent handles it before
     * returning.
     */
    private static void press(DiagramCanvas canvas, int x, int y) {
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, MouseEvent.BUTTON1));
    }
}
