/*
 * Tests diagram editing commands by running each one through CommandExecutor against a fresh
 * JomtEntityStore that is installed as the current project, then checking the diagram's
 * presentation list and the model. setUp builds a fixture in one committed transaction: a root
 * model with the classifiers "Spec" and "Impl", a class diagram, and one RectPresentation per
 * classifier, with specBox placed at (10, 20). The batch mode, project manager and current project
 * in AppContext are static, so setUp saves them before replacing them and tearDown puts them back.
 * Most tests end by asserting that no transaction is left open, which shows that the command both
 * opened and closed its own transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.PolyLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiagramEditCommandsTest {

    private JomtEntityStore store;

    /**
     * Holds the manager that AppContext had before the test, because setUp overwrites the static
     * field with ProjectManager.getInstance().
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private UClassifier spec;

    private UClassifier impl;

    private UDiagramImp diagram;

    private RectPresentation specBox;

    private RectPresentation implBox;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The current project is read only after the manager is swapped in, because that manager
        // is the one whose project setUp replaces and tearDown restores.
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));

        // The fixture is built in one transaction and committed below, so each test starts with no
        // open transaction. The isInTransaction assertions depend on that.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        spec = new SimpleClassifier(store).createClassifier(root, "Spec");
        impl = new SimpleClassifier(store).createClassifier(root, "Impl");
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        specBox = new RectPresentation();
        implBox = new RectPresentation();
        store.add(specBox);
        store.add(implBox);
        simpleDiagram.addPresentation(specBox, spec);
        simpleDiagram.addPresentation(implBox, impl);
        // The move test relies on this start point: an offset of (5, -10) moves the box to (15,
        // 10), and an abort brings it back here.
        specBox.setLocation(new Pnt2d(10, 20));
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The project is reset on the manager that was active during the test, and only then is
        // the saved manager put back. Reversing these steps would set the project on the wrong
        // manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void deleteFromDiagramRemovesTheBoxAndItsLineButKeepsTheModel() {
        // The command is looked up by name and cast, then given the diagram, the new line and both
        // end boxes. Spec is the source and Impl is the target.
        CreateRelationCommand create =
            (CreateRelationCommand) CommandFactory.createCommand("CreateRefineDependency");
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        create.setDiagram(diagram);
        create.setPresentation(line);
        create.setSourcePresentation(specBox);
        create.setTargetPresentation(implBox);
        CommandExecutor.getInstance().execute(create);
        // The created dependency is kept so the test can check that deleting from the diagram
        // leaves it in the model.
        UModelElement dependency = create.getCreatedElement();

        DeleteFromDgmCommand delete = new DeleteFromDgmCommand();
        delete.setDiagram(diagram);
        // Only specBox is selected. The line attached to it is still expected to leave the diagram
        // with it.
        delete.setPresentations(new IUPresentation[] { specBox });
        CommandExecutor.getInstance().execute(delete);

        assertFalse(store.isInTransaction());
        assertFalse(diagram.getPresentations().contains(specBox));
        assertFalse(diagram.getPresentations().contains(line));
        assertTrue(diagram.getPresentations().contains(implBox));
        // Both spec and the dependency lose every presentation, but each stays in the store. Impl,
        // the target end, still lists the dependency among its client dependencies.
        assertTrue(spec.getPresentations().isEmpty());
        assertTrue(dependency.getPresentations().isEmpty());
        assertTrue(store.contains(spec));
        assertTrue(store.contains(dependency));
        assertTrue(impl.getClientDependencys().contains(dependency));
    }

    @Test
    void moveInsideTheCallersTransactionIsUndoneWhenItAborts() {
        // The caller opens the transaction. setUseTransaction(false) below makes the move write
        // inside this transaction instead of opening and committing its own.
        store.beginTransaction();
        MoveCommand move = new MoveCommand();
        move.setPresentations(new IUPresentation[] { specBox });
        move.setOffset(new Vec2d(5, -10));
        move.setUseTransaction(false);
        CommandExecutor.getInstance().execute(move);

        // The transaction is still open after execute, so the command did not commit. The box is
        // at (10 + 5, 20 - 10) = (15, 10).
        assertTrue(store.isInTransaction());
        assertEquals(15, specBox.getLocation().x);
        assertEquals(10, specBox.getLocation().y);

        // Aborting the caller's transaction rolls the move back to (10, 20), which shows that the
        // command recorded its change in that transaction.
        store.abortTransaction();
        assertEquals(10, specBox.getLocation().x);
        assertEquals(20, specBox.getLocation().y);
    }

    @Test
    void horizontalEvenKeepsBothEndsAndEqualizesTheGaps() {
        store.beginTransaction();
        RectPresentation third = new RectPresentation();
        store.add(third);
        // The third box joins the diagram with a null model, so alignment must work on boxes that
        // have no model element.
        new SimpleDiagram(store, diagram).addPresentation(third, null);
        specBox.setLocation(new Pnt2d(0, 0));
        specBox.setSize(10, 10);
        implBox.setLocation(new Pnt2d(30, 40));
        implBox.setSize(10, 10);
        third.setLocation(new Pnt2d(100, 0));
        third.setSize(20, 10);
        store.commitTransaction();

        // The ends are specBox at x 0 and third at x 100 (right edge 120). The total width is 10 +
        // 10 + 20 = 40, which leaves 120 - 40 = 80 of free space, or two gaps of 40. So implBox is
        // expected at 10 + 40 = 50, with its y unchanged at 40. The selection lists third first,
        // so the expected result does not follow selection order.
        AlignCommand align = (AlignCommand) CommandFactory.createCommand("AlignHorizontalEven");
        // These fields are assigned directly; no setters are used.
        align.diagram = diagram;
        align.selectedPresentations = new IUPresentation[] { third, specBox, implBox };
        CommandExecutor.getInstance().execute(align);

        assertFalse(store.isInTransaction());
        assertEquals(0, specBox.getLocation().x);
        assertEquals(50, implBox.getLocation().x);
        assertEquals(40, implBox.getLocation().y);
        assertEquals(100, third.getLocation().x);
    }

    @Test
    void lifelineMovedBelowTheFirstIsRelinkedAndTheStackIsLaidOutAgain() {
        // The stack is first (y 50, height 80, bottom 130), then second (y 130, height 60, bottom
        // 190), then third (y 190, height 40), chained by insertNext.
        store.beginTransaction();
        LifelinePresentation first = lifeline(50, 80);
        LifelinePresentation second = lifeline(130, 60);
        LifelinePresentation third = lifeline(190, 40);
        first.insertNext(second);
        second.insertNext(third);
        store.commitTransaction();

        // Moving third to follow first gives the chain first, third, second. Relaid, third starts
        // at 130, where first ends, and second starts at 130 + 40 = 170. First stays at 50.
        MoveLifelineCommand move = new MoveLifelineCommand();
        move.setLifeline(third);
        move.setPreviousLifeline(first);
        CommandExecutor.getInstance().execute(move);

        assertFalse(store.isInTransaction());
        assertSame(third, first.getNext());
        assertSame(second, third.getNext());
        assertNull(second.getNext());
        assertEquals(50, first.getLocation().y);
        assertEquals(130, third.getLocation().y);
        assertEquals(170, second.getLocation().y);
    }

    @Test
    void freeRectangleJoinsTheDiagramWithoutAModel() {
        RectPresentation rect = new RectPresentation();
        // The rectangle is not yet in the store or the diagram. The command is expected to add it
        // to both, set its diagram, and leave its model null.
        CreateRectCommand create = new CreateRectCommand();
        create.setRectPresentation(rect);
        create.setDiagram(diagram);
        CommandExecutor.getInstance().execute(create);

        assertFalse(store.isInTransaction());
        assertTrue(store.contains(rect));
        assertTrue(diagram.getPresentations().contains(rect));
        assertSame(diagram, rect.getDiagram());
        assertNull(rect.getModel());
    }

    @Test
    void lineJoinsTheDiagramWithoutAModel() {
        PolyLinePresentation line = new PolyLinePresentation();
        // A straight two-point line from (0, 0) to (80, 0), with no model element behind it.
        line.setPoints(new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(80, 0) });
        CreateLineCommand create = new CreateLineCommand();
        create.setLinePresentation(line);
        create.setDiagram(diagram);
        CommandExecutor.getInstance().execute(create);

        assertFalse(store.isInTransaction());
        assertFalse(create.isErrorOccurred());
        assertTrue(store.contains(line));
        assertTrue(diagram.getPresentations().contains(line));
        assertNull(line.getModel());
    }

    @Test
    void polyLineJoinsTheDiagramWithTheDefaultLineColour() {
        PolyLinePresentation line = new PolyLinePresentation();
        line.setPoints(new Pnt2d[] { new Pnt2d(0, 0), new Pnt2d(50, 20), new Pnt2d(90, 0) });
        // A red line colour is set before creation. The assertion below expects the command to
        // remove this entry while keeping all three points.
        line.addStyleMap(StyleSupport.LINE_COLOR, "#FF0000");
        CreatePolyLineCommand create = new CreatePolyLineCommand();
        create.setPresentation(line);
        create.setDiagram(diagram);
        CommandExecutor.getInstance().execute(create);

        assertFalse(store.isInTransaction());
        assertTrue(store.contains(line));
        assertTrue(diagram.getPresentations().contains(line));
        assertNull(line.getStyleMapFromKey(StyleSupport.LINE_COLOR));
        assertEquals(3, line.getPoints().length);
    }

    /**
     * Adds a lifeline to the store at x 10 with width 300 and the given y and height. It calls
     * store.add, so every caller wraps it in an open transaction.
     */
    private LifelinePresentation lifeline(double y, double height) {
        LifelinePresentation p = new LifelinePresentation();
        store.add(p);
        p.setLocation(new Pnt2d(10, y));
        p.setSize(300, height);
        return p;
    }
}
