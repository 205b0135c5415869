/*
 * Checks that the data-flow-diagram notation command, built from a name string and run through the
 * CommandExecutor, rewrites only the notation of the diagram selected in the project view. A fresh
 * JomtEntityStore is wrapped in a new Project that becomes the current project for each test. The
 * global AppContext state is saved first and put back in tearDown. Store commits are counted
 * through a listener so the test can check that one run makes exactly one commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SetDataFlowDiagramNotationCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Counts commit notifications from the store; it starts at zero for each test because JUnit
     * builds a new instance per test method.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        // AppContext is shared static state, so the earlier batch-mode value is kept and restored
        // after the test.
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The earlier current project is read from the singleton before it is replaced, so
        // tearDown can hand it back.
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // Clears the selection so neither diagram stays selected for a later test.
        SelectionManager.getInstance().setSelectedObjects(null);
        // The project is restored on the singleton before the field is pointed back at the saved
        // manager; reversing these two lines would set the project on the wrong manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void notationOfSelectedDataFlowDiagramChangesInOneTransaction() {
        UActivityDiagramImp dfd = new UActivityDiagramImp();
        UActivityDiagramImp activity = new UActivityDiagramImp();
        store.beginTransaction();
        store.add(dfd);
        store.add(activity);
        dfd.setDFDNotation("DeMarco");
        store.commitTransaction();
        // The listener is registered after the setup commit, so that transaction is not counted
        // and commits reflects only what the command does.
        store.addEntityStoreListener(e -> commits++);

        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(dfd));
        // The text after '%' is the notation to apply.
        BaseCommand cmd = CommandFactory.createCommand("SetDataFlowDiagramNotationFromProjectView%GaneSarson");
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertEquals("GaneSarson", dfd.getDFDNotation());
        // Exactly one notification means the notation change went through a single transaction.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());

        // an activity diagram without a notation is not a data flow diagram: left as it is
        SelectionManager.getInstance().setSelectedObjects(Collections.singletonList(activity));
        CommandExecutor.getInstance().execute(
            CommandFactory.createCommand("SetDataFlowDiagramNotationFromProjectView%GaneSarson"));
        assertEquals(null, activity.getDFDNotation());
        // Still 1: running the command on the plain activity diagram committed nothing.
        assertEquals(1, commits);
    }
}
