package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateTimingDiagramFromPrjCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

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
        AppContext.preferences = new PreferenceStore(null);
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void timingDiagramIsCreatedUnderTheModelWithALifelineAndTheConfiguredTimeUnitsInOneTransaction() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreateDiagramFromPrjCommand cmd =
            (CreateDiagramFromPrjCommand) CommandFactory.createCommand("CreateTimingDiagramFromPrj%Checkout");
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        UTimingDiagram diagram = (UTimingDiagram) cmd.getDiagram();
        assertNotNull(diagram);
        assertEquals("Checkout", diagram.getNameString());
        assertSame(root, diagram.getNamespace());
        assertNotNull(SimpleDiagram.getFramePresentation(diagram));
        assertEquals(1, diagram.getLifelinePresentations().size());
        assertEquals(AppContext.preferences.getInt("uml.timing_diagram.time_unit_count"),
            diagram.getTimeUnitPresentations().size());
        assertEquals(40, diagram.getUnitWidth());
        assertTrue(diagram.getCollaboration().getInteractions().size() == 1);
    }
}
