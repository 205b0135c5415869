/*
 * Checks two commands on sequence-diagram lifelines: one that creates a classifier role and its
 * lifeline box in a single transaction, and one that resizes that box. Each test builds a root
 * model and a sequence diagram tied to a collaboration, then runs commands made by name through
 * the command executor. setUp installs a fresh project on the shared project manager and tearDown
 * restores it. The resize test also swaps in preferences backed by a temporary file and restores
 * them in a finally block.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateClassifierRoleCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Raised by the store listener on each event after it is attached; only the second test uses
     * it.
     */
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
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void resizedLifelineTakesTheWidthAndLengthAndKeepsItsHeadAboveTheDefaultHeight(@TempDir Path dir) {
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        // The finally block puts the previous preferences back even when an assertion fails.
        try {
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            USequenceDiagramImp diagram = new USequenceDiagramImp();
            store.add(diagram);
            new SimpleDiagram(store, diagram).setNamespace(root, diagram);
            UCollaborationImp collaboration = new UCollaborationImp();
            store.add(collaboration);
            // The collaboration is attached to the diagram so the creation command has somewhere
            // to put the new role.
            diagram.setCollaboration(collaboration);
            store.commitTransaction();
            ClassifierRolePresentation lifeline = new ClassifierRolePresentation();
            lifeline.setLocation(new Pnt2d(120, 30));
            CreateClassifierRoleCommand create =
                (CreateClassifierRoleCommand) CommandFactory.createCommand("CreateClassifierRole");
            create.setPresentation(lifeline);
            create.setDiagram(diagram);
            CommandExecutor.getInstance().execute(create);

            ResizeObjectCommand resize = new ResizeObjectCommand();
            resize.setClassifierRolePresentation(lifeline);
            // Width 150 is kept, but the requested height of 1 is not: the test expects the head
            // to end up at its default height instead.
            resize.setSize(150, 1);
            // The lifeline length is set apart from the box size, and 320 is expected back
            // unchanged.
            resize.setLifelineLength(320);
            CommandExecutor.getInstance().execute(resize);

            // Both commands leave no transaction open in the store.
            assertFalse(store.isInTransaction());
            assertEquals(150, lifeline.getWidth());
            assertEquals(lifeline.getDefaultHeight(), lifeline.getHeight());
            assertEquals(320, lifeline.getLifelineLength());
            // An explicit resize turns auto-resize off for the lifeline.
            assertFalse(lifeline.getAutoResize());
        } finally {
            AppContext.preferences = savedPreferences;
        }
    }

    @Test
    void lifelineClickedOnASequenceDiagramIsARoleOfItsCollaborationInOneTransaction() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        USequenceDiagramImp diagram = new USequenceDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        diagram.setCollaboration(collaboration);
        store.commitTransaction();
        // The listener is added after the setup commit, so only the creation command is counted.
        store.addEntityStoreListener(e -> commits++);

        ClassifierRolePresentation lifeline = new ClassifierRolePresentation();
        lifeline.setLocation(new Pnt2d(120, 30));
        CreateClassifierRoleCommand cmd =
            (CreateClassifierRoleCommand) CommandFactory.createCommand("CreateClassifierRole");
        cmd.setPresentation(lifeline);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);

        // Creating the role, linking it to the lifeline and adding the lifeline to the diagram all
        // land in one commit.
        assertEquals(1, commits);
        UClassifierRole role = cmd.getClassifierRole();
        assertSame(role, lifeline.getModel());
        // The role's namespace is the diagram's collaboration, not the root model.
        assertSame(collaboration, role.getNamespace());
        assertTrue(diagram.getPresentations().contains(lifeline));
    }
}
