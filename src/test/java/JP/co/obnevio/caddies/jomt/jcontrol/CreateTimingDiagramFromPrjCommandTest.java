/*
 * Tests the command named "CreateTimingDiagramFromPrj", which takes the diagram name after '%',
 * and the project-view command that switches a timing diagram between compact and full mode.
 * createTimingDiagram registers a root model as the project model, adds the counting listener and
 * runs the create command, and both tests start from it. The first test checks the layout the
 * create leaves behind: namespace, frame, one lifeline, and time units counted from the
 * preferences and laid end to end. The second selects the diagram in SelectionManager, runs
 * compact and then full, and checks the state line bounds and a total of three commits.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateTimingDiagramFromPrjCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * The preferences are saved because setUp replaces them with a fresh store; tearDown puts them
     * back.
     */
    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedPreferences = AppContext.preferences;
        // The time unit count assertion reads this store instead of a fixed number, so it holds
        // whatever count the store supplies.
        AppContext.preferences = new PreferenceStore(null);
    }

    @AfterEach
    void tearDown() {
        // SelectionManager is a shared instance, so the selection set by the second test is
        // cleared here before the other globals are restored.
        SelectionManager.getInstance().setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** Makes the timing diagram Checkout under the project's root model with CreateTimingDiagramFromPrj. */
    private UTimingDiagram createTimingDiagram() {
        store.beginTransaction();
        // The root is registered as the project model; getRootModel later returns it, and the new
        // diagram must sit in its namespace.
        store.addModel(JomtEntityStore.PROJECT_MODEL, new SimpleModel(store).createRootModel());
        store.commitTransaction();
        // The listener is added only after the root model's transaction, so commits counts the
        // command's events and nothing earlier.
        store.addEntityStoreListener(e -> commits++);
        CreateDiagramFromPrjCommand cmd =
            (CreateDiagramFromPrjCommand) CommandFactory.createCommand("CreateTimingDiagramFromPrj%Checkout");
        CommandExecutor.getInstance().execute(cmd);
        // getDiagram returns the diagram the command created, read after execution.
        return (UTimingDiagram) cmd.getDiagram();
    }

    @Test
    void timingDiagramIsCreatedUnderTheModelWithALifelineAndTheConfiguredTimeUnitsInOneTransaction() {
        UTimingDiagram diagram = createTimingDiagram();
        UModel root = store.getRootModel();

        assertEquals(1, commits);
        assertNotNull(diagram);
        assertEquals("Checkout", diagram.getNameString());
        assertSame(root, diagram.getNamespace());
        assertNotNull(SimpleDiagram.getFramePresentation(diagram));
        assertEquals(1, diagram.getLifelinePresentations().size());
        assertEquals(AppContext.preferences.getInt("uml.timing_diagram.time_unit_count"),
            diagram.getTimeUnitPresentations().size());
        // Every time unit is 40 wide, which the layout loop below relies on.
        assertEquals(40, diagram.getUnitWidth());
        assertTrue(diagram.getCollaboration().getInteractions().size() == 1);
        // each unit is the diagram's unit width wide, from where the one before it ends
        double x = ((ITimeUnitPresentation) diagram.getTimeUnitPresentations().get(0)).getMinX();
        for (Object unit : diagram.getTimeUnitPresentations()) {
            assertEquals(x, ((ITimeUnitPresentation) unit).getMinX());
            x += 40;
            assertEquals(x, ((ITimeUnitPresentation) unit).getMaxX());
        }
    }

    @Test
    void compactFromTheTreeSetsTheCreatedDiagramsStateLinesOnTheirLifelineAndFullFlattensThemAgain() {
        UTimingDiagram diagram = createTimingDiagram();
        ILifelinePresentation lifeline = diagram.getFirstLifelinePresentation();
        // The "FromProjectView" command acts on the objects selected in SelectionManager, so the
        // diagram is selected there as if picked in the tree.
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(diagram));

        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("ChangeTimingDiagramViewModeFromProjectView%compact"));

        assertTrue(diagram.isCompactMode());
        // Compact mode gives the lifeline one state line per time unit.
        assertEquals(diagram.getTimeUnitPresentations().size(), lifeline.getStateLinePresentations().size());
        for (Object line : lifeline.getStateLinePresentations()) {
            // Each state line's top sits 10 below the lifeline's top, and its height is at least
            // 30.
            assertEquals(lifeline.getMinY() + 10, ((IStateLinePresentation) line).getBoundsRect().y);
            assertTrue(((IStateLinePresentation) line).getBoundsRect().height >= 30);
        }

        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("ChangeTimingDiagramViewModeFromProjectView%full"));

        assertFalse(diagram.isCompactMode());
        for (Object line : lifeline.getStateLinePresentations()) {
            // Back in full mode, each state line becomes flat, with a height of 0.01.
            assertEquals(0.01, ((IStateLinePresentation) line).getBoundsRect().height);
            // at the centre of its state condition, the lifeline's only one
            assertEquals(lifeline.getCenterY(), ((IStateLinePresentation) line).getBoundsRect().y);
        }
        // Three events: one each for the create, the compact switch and the full switch.
        assertEquals(3, commits);
    }
}
