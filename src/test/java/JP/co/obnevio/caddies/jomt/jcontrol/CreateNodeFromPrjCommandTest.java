/*
 * Tests the commands that act on the project-tree selection, which is read from the global
 * AppContext.selectionManager rather than passed to the command. setUp builds root, registers it
 * as the project model, adds package "deploy" holding class "Order", commits, and only then
 * attaches a listener that counts store notifications. The run helper creates a
 * "CreateNodeFromPrj" command by name, executes it and returns the node it made. The tests check
 * that a node lands next to a selected class, inside a selected node, or in the model when nothing
 * is selected. A further test checks that a new part is joined to a selected class through a
 * composite association.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * プロジェクトツリーの選択の下にノードを作るコマンドを、名前から作って実行器で実行する。
 */
class CreateNodeFromPrjCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private int commits;

    /**
     * Shared fixture built in setUp: root model, package "deploy" inside it, and class "Order"
     * inside deploy.
     */
    private UModel root;

    private UPackage deploy;

    private UClassifier order;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        // Registering root as the project model is what lets the no-selection case in the second
        // test expect root as the namespace.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        deploy = new SimplePackage(store).createPackage(root, "deploy");
        order = new SimpleClassifier(store).createClassifier(deploy, "Order");
        store.commitTransaction();
        // Attached after the setup commit so that commits counts only the notifications produced
        // by the commands under test.
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void tearDown() {
        // The selection lives on a global manager, so it is cleared here or a test's selection
        // would carry over into later tests.
        AppContext.selectionManager.setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Both "CreateNodeFromPrj" runs in one test reuse the same store and listener, so their
     * commits add up in the shared counter.
     */
    private UClassifier run() {
        CreateClassifierFromPrjCommand cmd =
            (CreateClassifierFromPrjCommand) CommandFactory.createCommand("CreateNodeFromPrj");
        CommandExecutor.getInstance().execute(cmd);
        return cmd.getCreatedClassifier();
    }

    @Test
    void aNodeIsCreatedInThePackageHoldingTheSelectedClassInOneTransaction() {
        // Order is a class, not a namespace that can hold the node, so the node is expected in
        // Order's package, deploy.
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        UClassifier node = run();

        assertEquals(1, commits);
        assertTrue(node instanceof UNode);
        assertSame(deploy, node.getNamespace());
        assertTrue(store.contains(node));
    }

    @Test
    void aSelectedNodeTakesTheNewNodeInsideAndNoSelectionUsesTheModel() {
        AppContext.selectionManager.setSelectedObjects(null);
        // A null selection makes the command fall back to the project model, root.
        UClassifier server = run();
        assertSame(root, server.getNamespace());

        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(server));
        // A selected node is itself the namespace, so the second node is nested inside the first.
        UClassifier nested = run();

        // Two runs give two notifications, one per command.
        assertEquals(2, commits);
        assertSame(server, nested.getNamespace());
    }

    @Test
    void aPartIsAddedToTheSelectedClassThroughANewCompositeAssociationInOneTransaction() {
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        // Only the command name is given; the class that gets the part comes entirely from the
        // selection.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreatePropertyWithAssociationFromPrj"));

        assertEquals(1, commits);
        // Order gets exactly one new association end, the whole side, marked COMPOSITE; the
        // association's second connection is the part side.
        assertEquals(1, order.getAssociationEnds().size());
        UAssociationEnd whole = (UAssociationEnd) order.getAssociationEnds().get(0);
        assertEquals(UAggregationKind.COMPOSITE, whole.getAggregation());
        UAssociation association = whole.getAssociation();
        assertTrue(store.contains(association));
        assertEquals(2, association.getConnections().size());
    }
}
