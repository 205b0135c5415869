/*
 * Tests the command that the factory builds for "CreateNode". Each test builds a model, a diagram
 * and any existing boxes inside one committed store transaction, then configures the command's
 * diagram, box and optional container and runs it through the shared CommandExecutor. The first
 * test counts store listener notifications to check that the node and its box arrive together, in
 * the diagram's namespace. The second test drops the new node onto an existing node's box and
 * expects the new node to be nested inside that node. setUp and tearDown swap global AppContext
 * state in and out around each test.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateNodeCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Bumped by the store listener; the listener is attached only after setup's commit, so this
     * counts just the notifications caused by the command.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        // AppContext state is global and shared with other tests, so each value changed here is
        // saved first and put back in tearDown.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The current manager is replaced with the singleton so that the command, which reaches
        // the project through AppContext, sees the fresh store installed on the next line.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // The project is restored while the singleton is still installed; if the manager were
        // swapped back first, this call would reset the wrong manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void nodeAndItsBoxAreAddedToTheDiagramsNamespaceInOneTransaction() {
        // Setup runs in its own transaction and commits it, so the command later starts from a
        // store with no open transaction.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        // The diagram's namespace is root, and that is where the test expects the new node to be
        // placed.
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Deployment Diagram");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // The factory returns a general command, and the cast relies on "CreateNode" producing a
        // CreateClassifierCommand.
        CreateClassifierCommand cmd =
            (CreateClassifierCommand) CommandFactory.createCommand("CreateNode");
        NodePresentation box = new NodePresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.hasError());
        assertFalse(cmd.hasTransactionFailed());
        // Exactly one notification means the node and its box were committed together in a single
        // transaction, not in two steps.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        UClassifier created = cmd.getCreatedClassifier();
        assertTrue(created instanceof UNode);
        assertSame(root, created.getNamespace());
        assertTrue(root.getAllOwnedElements().contains(created));
        assertSame(created, box.getModel());
        assertTrue(diagram.getPresentations().contains(box));
    }

    @Test
    void nodeDroppedOnANodeIsCreatedInsideIt() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        // The existing node "server" is created directly in root, so a nested result can be told
        // apart from the default namespace.
        UClassifier server = ClassifierVisibility.createNode(store, root);
        NodePresentation serverBox = new NodePresentation();
        store.add(serverBox);
        // The box is added to the store and tied to the server node on the diagram, which makes it
        // a valid drop target for setContainer.
        simpleDiagram.addPresentation(serverBox, server);
        store.commitTransaction();

        CreateClassifierCommand cmd =
            (CreateClassifierCommand) CommandFactory.createCommand("CreateNode");
        cmd.setDiagram(diagram);
        cmd.setPresentation(new NodePresentation());
        // With no container set, the new node would go to the diagram's namespace (root); the
        // container redirects it into server.
        cmd.setContainer(serverBox);
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.hasError());
        assertSame(server, cmd.getCreatedClassifier().getNamespace());
    }
}
