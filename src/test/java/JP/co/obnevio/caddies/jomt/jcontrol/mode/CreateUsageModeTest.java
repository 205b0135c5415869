/*
 * Tests the usage-dependency drawing mode, selected by name as a tool would be, on a class diagram
 * holding Printer at x 20 and Report at x 250. setUp swaps several AppContext globals, builds the
 * diagram in one committed transaction, opens a DiagramView whose only mode is
 * DefaultSelectionMode, and installs an ApplicationContext that returns that view, so
 * ActionAdapter's "SetMode%..." commands reach it. A store listener then counts each commit. drag
 * sends press, drag and release events straight to the canvas, and tearDown puts back the context,
 * the project and batch mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

/**
 * 使用依存を作るモードを、道具を選ぶように "SetMode%CreateUsageMode" で図エディタに設定して線を引きます。
 */
class CreateUsageModeTest {

    @TempDir
    Path dir;

    /**
     * The fixture store, wrapped as the current project in setUp and used by place.
     */
    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UDiagramImp diagram;

    private UModel root;

    /**
     * Kept so the test can compare the dependency's supplier, location and selection with the
     * Printer box.
     */
    private ClassifierPresentation printer;

    private DiagramView view;

    /**
     * Counts store events; the listener is added after the setup commit, so each test starts from
     * zero.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        // Batch mode is on for the whole test and restored from savedBatchMode in tearDown.
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Preferences point at a file in the temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        // The Swing view factory is set before the DiagramView is built.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        // Both boxes are placed inside the setup transaction; Printer at (20, 20) and Report at
        // (250, 20) are the drag targets.
        printer = place(new ClassifierPresentation(), new SimpleClassifier(store).createClassifier(root, "Printer"), 20);
        place(new ClassifierPresentation(), new SimpleClassifier(store).createClassifier(root, "Report"), 250);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.setProject(AppContext.projectManager.getCurrentProject());
        DefaultSelectionMode select = new DefaultSelectionMode();
        select.setEditor(view);
        // Only the selection mode at first; the SetMode commands in the test change the editor's
        // mode from there.
        view.getModeManager().setModes(new EditMode[] {select});
        // The commands find their editor through getCurrentDiagramView, so this override routes
        // them to the test's view.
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
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Must run inside an open transaction, as setUp's calls do: the box is added to the store and
     * to the diagram for model, sized by resize, then moved so its top-left is (x, 20).
     */
    private ClassifierPresentation place(ClassifierPresentation box, UModelElement model, double x) {
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, model);
        box.resize();
        box.setLocation(new Pnt2d(x, 20));
        return box;
    }

    @Test
    void aDragInTheModeSetByNameDrawsAUsageAndSelectModeGivesTheEditorBack() {
        // The null event works because the adapter finds the command from the name; the part after
        // % names the mode to set.
        new ActionAdapter("SetMode%CreateUsageMode").actionPerformed(null);
        // From (30, 30) inside Printer to (260, 30) inside Report.
        drag(30, 30, 260, 30);

        assertEquals(1, commits);
        // Two boxes plus the new line, so the line is at index 2.
        assertEquals(3, diagram.getPresentations().size());
        UsagePresentation line = (UsagePresentation) diagram.getPresentations().get(2);
        // Two outer points: a straight line with no bend points.
        assertEquals(2, line.getOuterPoints().length);
        UDependency usage = (UDependency) line.getModel();
        // The box where the drag started becomes the supplier and the one where it ended the
        // client.
        assertSame(printer.getModel(), usage.getSupplier().get(0));
        assertEquals("Report", ((UClassifier) usage.getClient().get(0)).getNameString());
        // The drag drew a line instead of moving Printer, and nothing was left selected.
        assertEquals(new Pnt2d(20, 20), printer.getLocation());
        assertEquals(0, view.getSelectedPresentations().length);

        new ActionAdapter("SetMode%SelectMode").actionPerformed(null);
        // A press and release at one point on Printer only selects it, so the commit count stays
        // at 1.
        drag(30, 30, 30, 30);
        assertArrayEquals(new UPresentation[] {printer}, view.getSelectedPresentations());
        assertEquals(1, commits);
    }

    @Test
    void aClassDraggedToAUseCaseDrawsNothing() {
        store.beginTransaction();
        UUseCaseImp uc = new UUseCaseImp();
        store.add(uc);
        new SimpleUseCase(store, uc).setNamespace(root, uc);
        UseCasePresentation oval = new UseCasePresentation();
        store.add(oval);
        new SimpleDiagram(store, diagram).addPresentation(oval, uc);
        oval.resize();
        oval.setLocation(new Pnt2d(20, 250));
        store.commitTransaction();
        // The listener counted the setup commit above, so the count is reset before the drag.
        commits = 0;

        new ActionAdapter("SetMode%CreateUsageMode").actionPerformed(null);
        // From inside Printer to inside the use case oval at (20, 250); no dependency is made, so
        // there is no commit and no new presentation.
        drag(30, 30, 40, 260);

        assertEquals(0, commits);
        assertEquals(3, diagram.getPresentations().size());
    }

    /**
     * dispatchEvent delivers each event at once on the calling thread, so the mode has handled all
     * three before the assertions run; every event carries button 1 with its mask and a click
     * count of 1.
     */
    private void drag(int fromX, int fromY, int toX, int toY) {
        DiagramCanvas canvas = view.getCanvas();
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, fromX, fromY, 1,
                false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, toX, toY, 1,
                false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, toX, toY, 1,
                false, MouseEvent.BUTTON1));
    }
}
