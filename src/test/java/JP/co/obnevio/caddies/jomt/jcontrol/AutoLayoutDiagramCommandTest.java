/*
 * Tests the automatic layout command on class diagrams and on a sequence diagram. setUp installs a
 * fresh Project, a default ApplicationContext and batch mode, then creates an empty class diagram
 * under a new root model. Helpers add a named 80 by 40 class box at a given place, join two boxes
 * with a generalization made by CreateGeneralizationCommand, and run AutoLayoutDiagramCommand
 * through the CommandExecutor. The tests check that boxes stop overlapping with the superclass
 * above its subclass and that the old top-left corner is kept. They also check that a frame grows
 * to hold its boxes, that lifelines are spaced in x order, and that a diagram with no namespace is
 * left alone.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import unnamed.CoordinateConverter;

/**
 * 自動レイアウト: 重なった三つのクラスの箱が、汎化の線に沿って重ならないように並べ直されます。
 */
class AutoLayoutDiagramCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UDiagramImp diagram;

    private SimpleDiagram simpleDiagram;

    private UModel root;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedContext = AppContext.applicationContext;
        // A plain ApplicationContext is installed here; the frame test swaps in one that returns a
        // DiagramView.
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Creates a classifier under root and a box for it, placed at (x, y) with width 80 and height
     * 40, all in one committed transaction so commits counted later are the layout's alone.
     */
    private ClassifierPresentation box(String name, double x, double y) {
        store.beginTransaction();
        UClassifier c = new SimpleClassifier(store).createClassifier(root, name);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, c);
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(80);
        box.setHeight(40);
        store.commitTransaction();
        return box;
    }

    /**
     * The command is given the presentation, both ends and the diagram before it runs; the
     * returned line is the presentation handed to it, so the test can read its end points
     * afterwards.
     */
    private GeneralizationPresentation generalize(ClassifierPresentation superBox, ClassifierPresentation subBox) {
        CreateGeneralizationCommand cmd =
            (CreateGeneralizationCommand) CommandFactory.createCommand("CreateGeneralization");
        GeneralizationPresentation line = new GeneralizationPresentation();
        cmd.setGeneralizationPresentation(line);
        cmd.setSuperLabel(superBox);
        cmd.setSubLabel(subBox);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);
        return line;
    }

    /**
     * Runs the layout through the executor, as a menu action would, so the test can count the
     * commits it makes.
     */
    private void autoLayout() {
        AutoLayoutDiagramCommand cmd = (AutoLayoutDiagramCommand) CommandFactory.createCommand("AutoLayoutDiagram");
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);
    }

    @Test
    void overlappingBoxesAreLaidOutWithTheSuperclassAboveItsSubclass() {
        // The boxes start 10 apart on each axis, so each 80 by 40 box overlaps the next: Animal
        // spans x 100 to 180 and Dog 110 to 190.
        ClassifierPresentation animal = box("Animal", 100, 50);
        ClassifierPresentation dog = box("Dog", 110, 60);
        ClassifierPresentation cat = box("Cat", 120, 70);
        GeneralizationPresentation line = generalize(animal, dog);
        int[] commits = new int[1];
        // Added after the boxes and the generalization exist, so only the layout's commits are
        // counted.
        store.addEntityStoreListener(e -> commits[0]++);

        autoLayout();

        assertEquals(1, commits[0], "one transaction");
        Rectangle2d a = animal.getBoundsRect();
        Rectangle2d d = dog.getBoundsRect();
        Rectangle2d c = cat.getBoundsRect();
        assertFalse(a.intersects(d) || a.intersects(c) || d.intersects(c), a + " " + d + " " + c);
        assertTrue(a.getMaxY() < d.getY(), "the superclass is in the layer above: " + a + " " + d);
        // The smallest x of the three boxes was 100 (Animal) before layout and must still be 100;
        // likewise the smallest y stays 50, so the layout is anchored at the old top-left corner.
        assertEquals(100, Math.min(a.getX(), Math.min(d.getX(), c.getX())), 0.001, "left edge kept");
        assertEquals(50, Math.min(a.getY(), Math.min(d.getY(), c.getY())), 0.001, "top edge kept");
        Pnt2d[] ends = line.getOuterPoints();
        // The first outer point of the line sits on the subclass's top edge, within half a unit,
        // and the last lies between the superclass's bottom edge and 5 below it.
        assertEquals(d.getY(), ends[0].y, 0.5, "the line leaves the top of the subclass");
        double end = ends[ends.length - 1].y;
        assertTrue(end >= a.getMaxY() && end < a.getMaxY() + 5, "and ends at the bottom of the superclass: " + end);
    }

    @Test
    void theFrameOfTheShownDiagramIsWidenedToHoldTheBoxesBroughtBackOntoTheDiagram() {
        // A real DiagramView needs a view factory; the anonymous context then hands this view out
        // as the current one, so the diagram counts as the one on show.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        store.beginTransaction();
        FramePresentation frame = new FramePresentation();
        store.add(frame);
        simpleDiagram.addPresentation(frame, diagram);
        frame.setLocation(new Pnt2d(0, 0));
        // At 60 wide the frame is narrower than a single 80-wide box, so it has to be widened for
        // any box to fit.
        frame.setSize(60, 100);
        store.commitTransaction();
        // laid out from x -30, then moved onto the diagram at x 0 after the frame was fitted
        ClassifierPresentation[] boxes = { box("AnimalWithAVeryLongName", -30, 30),
            box("Dog", -20, 40), box("Cat", -10, 50) };
        // Each box is linked to the frame with addServer, in one transaction after all three boxes
        // exist.
        store.beginTransaction();
        for (ClassifierPresentation box : boxes) {
            box.addServer(frame);
        }
        store.commitTransaction();
        generalize(boxes[0], boxes[1]);

        autoLayout();

        assertFalse(store.isInTransaction());
        for (ClassifierPresentation box : boxes) {
            assertTrue(frame.getRect().contains(box.getBoundsRect()), frame.getRect() + " " + box.getBoundsRect());
        }
        // The frame stays at (0, 0), so containing every box means it grew rather than moved.
        assertEquals(new Pnt2d(0, 0), frame.getLocation());
    }

    @Test
    void theLifelinesOfASequenceDiagramAreSpacedInTheirOrder() {
        store.beginTransaction();
        USequenceDiagramImp sequence = new USequenceDiagramImp();
        store.add(sequence);
        SimpleDiagram simpleSequence = new SimpleDiagram(store, sequence);
        simpleSequence.setNamespace(root, sequence);
        simpleSequence.setDiagramType("Sequence Diagram");
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        sequence.setCollaboration(collaboration);
        store.commitTransaction();
        // The right lifeline is created first, at x 230, and the left one at 200, so the spacing
        // must follow x order, not creation order.
        ClassifierRolePresentation right = lifeline(sequence, 230);
        ClassifierRolePresentation left = lifeline(sequence, 200);
        int[] commits = new int[1];
        store.addEntityStoreListener(e -> commits[0]++);

        AutoLayoutDiagramCommand cmd = (AutoLayoutDiagramCommand) CommandFactory.createCommand("AutoLayoutDiagram");
        cmd.setDiagram(sequence);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits[0]);
        assertEquals(200, left.getLocation().x, 0.001, "the leftmost lifeline stays");
        // Right moves to left's x plus left's width plus the command's GAP constant: with left at
        // 200, right lands at 200 + width + GAP instead of its old 230.
        assertEquals(left.getLocation().x + left.getWidth() + AutoLayoutSequenceDiagramCommand.GAP,
                right.getLocation().x, 0.001);
        assertEquals(30, right.getLocation().y, 0.001, "heights are kept");
    }

    /**
     * Each lifeline is placed at (x, 30) before CreateClassifierRoleCommand adds it to the
     * sequence diagram, and the layout must keep that y of 30.
     */
    private ClassifierRolePresentation lifeline(USequenceDiagramImp sequence, double x) {
        ClassifierRolePresentation lifeline = new ClassifierRolePresentation();
        lifeline.setLocation(new Pnt2d(x, 30));
        CreateClassifierRoleCommand cmd =
            (CreateClassifierRoleCommand) CommandFactory.createCommand("CreateClassifierRole");
        cmd.setPresentation(lifeline);
        cmd.setDiagram(sequence);
        CommandExecutor.getInstance().execute(cmd);
        return lifeline;
    }

    @Test
    void aDiagramOutsideTheModelIsNotLaidOut() {
        ClassifierPresentation animal = box("Animal", 100, 50);
        ClassifierPresentation dog = box("Dog", 110, 60);
        generalize(animal, dog);
        store.beginTransaction();
        // Clearing the namespace detaches the diagram from the model; the layout then makes no
        // commit and Dog stays at (110, 60).
        simpleDiagram.setNamespace(null, diagram);
        store.commitTransaction();
        int[] commits = new int[1];
        store.addEntityStoreListener(e -> commits[0]++);

        autoLayout();

        assertEquals(0, commits[0]);
        assertEquals(new Pnt2d(110, 60), dog.getLocation());
    }
}
