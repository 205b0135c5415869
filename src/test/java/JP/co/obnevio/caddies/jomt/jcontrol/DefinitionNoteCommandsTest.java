/*
 * setUp builds a class diagram holding a class Order with an attribute id and one box for Order at
 * (0,0), sized 80 by 40, inside one committed transaction. It installs an ApplicationContext that
 * returns the test view, so the commands read the box selection from it. Each test selects the
 * box, runs a command and inspects the note presentations on the diagram through notes(). The
 * first test covers the toggle, the anchor, and whether the editor takes input again. The second
 * covers a note for an attribute and an id that matches nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * ShowDefinitionNote and ShowDefinitionNoteOfFeature, created by name and run through the
 * CommandExecutor on the presentations selected in a class diagram's editor.
 */
class DefinitionNoteCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private UDiagramImp diagram;

    private UClassifier order;

    private UAttribute id;

    private ClassifierPresentation box;

    private DiagramView view;

    /**
     * Counts store events from the listener added at the end of setUp, so the fixture's own
     * transaction is not included.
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
        // The preferences are backed by a file in JUnit's temporary directory, which is removed
        // after the test.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // Registered as the project model.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        order = new SimpleClassifier(store).createClassifier(root, "Order");
        id = new SimpleAttribute(store).createAttribute(order, null, "id");
        box = new ClassifierPresentation();
        store.add(box);
        simple.addPresentation(box, order);
        // The box spans x 0 to 80 and y 0 to 40; the note placement checks below are measured
        // against these bounds.
        box.setLocation(new Pnt2d(0, 0));
        box.setSize(80, 40);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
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
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Keeps only the diagram's note presentations. toList returns an unmodifiable list, so callers
     * only read it.
     */
    private List<INotePresentation> notes() {
        return diagram.getPresentations().stream().filter(INotePresentation.class::isInstance)
                .map(INotePresentation.class::cast).toList();
    }

    @Test
    void theSelectedBoxGetsItsDefinitionNoteAndASecondRunHidesIt() {
        view.select(new UPresentation[] { box });
        // A one-element array lets the anonymous mode bump a counter that the test reads
        // afterwards.
        int[] pressed = new int[1];
        // The added mode counts mouse presses, so the test can tell whether the view still passes
        // input to its modes after the command.
        view.getModeManager().addMode(new DiagramMode() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed[0]++;
            }
        });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowDefinitionNote"));

        assertEquals(1, commits);
        // No transaction is left open once the command has finished.
        assertFalse(store.isInTransaction());
        List<INotePresentation> notes = notes();
        assertEquals(1, notes.size());
        INotePresentation note = notes.get(0);
        UComment comment = (UComment) note.getModel();
        // The note's comment is tied back to Order as its definition.
        assertSame(order, SimpleComment.getDefinitionModel(comment));
        assertTrue(note.getVisibility());
        // The note sits at x 130, which is 50 past the box's right edge at 80, and level with the
        // box's top at y 0.
        assertEquals(130.0, note.getLocation().getX());
        assertEquals(0.0, note.getLocation().getY());
        // The anchor linking the note to the box is found among the box's clients and is itself a
        // presentation on the diagram.
        INoteAnchorPresentation anchor = (INoteAnchorPresentation) box.getClients().stream()
                .filter(INoteAnchorPresentation.class::isInstance).findFirst().orElseThrow();
        assertSame(note, anchor.getNotePresentation());
        assertSame(box, anchor.getTargetPresentation());
        assertSame(order, anchor.getAnnotatedElement());
        assertTrue(diagram.getPresentations().contains(anchor));
        // the editor takes input again once the command is done
        view.getModeManager().mousePressed(new MouseEvent(view.getCanvas(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        assertEquals(1, pressed[0]);

        view.select(new UPresentation[] { box });
        // Running the command again on the same box hides the existing note instead of adding
        // another: one more commit, still one note, and its visibility is off.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowDefinitionNote"));

        assertEquals(2, commits);
        assertEquals(1, notes().size());
        assertFalse(note.getVisibility());
    }

    @Test
    void aFeatureNoteDefinesTheAttributeAndAnUnknownFeatureChangesNothing() {
        view.select(new UPresentation[] { box });

        // The text after '%' is the id of the feature whose definition note is wanted.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowDefinitionNoteOfFeature%" + id.getId()));

        List<INotePresentation> notes = notes();
        assertEquals(1, notes.size());
        assertSame(id, SimpleComment.getDefinitionModel(notes.get(0).getModel()));
        // The feature note is placed at the same x of 130 as the class note.
        assertEquals(130.0, notes.get(0).getLocation().getX());
        assertEquals(1, commits);

        view.select(new UPresentation[] { box });
        // An id that matches no feature leaves the single note as it was and no transaction open.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowDefinitionNoteOfFeature%no-such-id"));

        assertEquals(1, notes().size());
        assertFalse(store.isInTransaction());
    }
}
