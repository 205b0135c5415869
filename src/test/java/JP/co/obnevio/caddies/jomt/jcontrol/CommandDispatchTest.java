/*
 * Checks the path from a command name to a finished change: CommandFactory turns 'Name%argument'
 * into a command, CommandExecutor runs it inside one store transaction, a failure is rolled back
 * and logged, and CommandRegistry keeps registered commands and packages. setUp puts a store
 * holding one ProbeEntity with value 'old' into a new current project and counts commits from then
 * on.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.probe.ListedProbeCommand;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandDispatchTest {

    private JomtEntityStore store;

    /**
     * The probe the EditProbe commands edit; its value shows whether a change stayed.
     */
    private ProbeEntity existing;

    private int commits;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        // errors are logged, not shown, so no dialog waits for a click
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        existing = new ProbeEntity("old");
        store.beginTransaction();
        store.add(existing);
        store.commitTransaction();
        // Added after the fixture commit, so that commit is not counted.
        store.addEntityStoreListener(e -> commits++);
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
    void commandCreatedByNameRunsThroughExecutorInOneTransaction() {
        // 'EditProbe%new' resolves to EditProbeCommand with argument 'new'.
        BaseCommand cmd = CommandFactory.createCommand("EditProbe%new");
        assertTrue(cmd instanceof EditProbeCommand);

        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertEquals("new", existing.value);
        // Two entities: the existing probe plus one the command added.
        assertEquals(2, store.getEntities().size());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
    }

    @Test
    void failingCommandLeavesStoreAsItWasAndReportsTheError() {
        BaseCommand cmd = CommandFactory.createCommand("EditProbe%fail");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to capture the logged error, and restored in finally.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            CommandExecutor.getInstance().execute(cmd);
        } finally {
            System.setErr(err);
        }

        assertEquals(BaseCommand.FAILED, cmd.getStatus());
        // The edit and the added entity are both undone, and nothing is committed.
        assertEquals("old", existing.value);
        assertEquals(1, store.getEntities().size());
        assertEquals(0, commits);
        assertFalse(store.isInTransaction());
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("probe edit failed"));
    }

    @Test
    void registryListsRegisteredCommandsAndPackages() {
        CommandRegistry registry = CommandRegistry.getInstance();
        // Before registration the name resolves to null; after the package is registered
        // 'ListedProbe%x' resolves. The registry is a shared singleton, so the registration
        // outlives this test.
        assertNull(CommandFactory.createCommand("ListedProbe"));

        BaseCommand cmd = new ListedProbeCommand();
        registry.register(cmd);
        registry.registerPackage("JP.co.obnevio.caddies.jomt.jcontrol.probe");

        assertTrue(registry.getCommands().contains(cmd));
        assertTrue(registry.getPackages().contains("JP.co.obnevio.caddies.jomt.jcontrol.probe"));
        assertTrue(CommandFactory.createCommand("ListedProbe%x") instanceof ListedProbeCommand);
    }
}
