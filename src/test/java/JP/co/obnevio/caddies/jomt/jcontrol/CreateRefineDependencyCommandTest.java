/*
 * Tests the command built for "CreateRefineDependency" on a class diagram holding boxes for two
 * classes, Spec and Impl, set up in one committed transaction. A listener then counts store
 * notifications while the command, given the line plus source and target boxes, runs through the
 * executor. The test checks that one transaction creates a dependency with the "refine"
 * stereotype. It also checks that the dependency is wired as client and supplier and is shown by
 * the line. The line must be registered on the diagram and on the dependency and must keep the
 * source and target boxes it was given.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateRefineDependencyCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * The listener increments this on each notification; it is attached after setup, so only the
     * command's notifications are counted.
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
    void refineDependencyAndItsLineAreAddedInOneTransaction() {
        // Classes, diagram and boxes are created in one transaction and committed before the
        // command starts its own.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier spec = new SimpleClassifier(store).createClassifier(root, "Spec");
        UClassifier impl = new SimpleClassifier(store).createClassifier(root, "Impl");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        RectPresentation specBox = new RectPresentation();
        RectPresentation implBox = new RectPresentation();
        store.add(specBox);
        store.add(implBox);
        // Each box is tied to its class on the diagram, and the command reads the classes back
        // from the boxes.
        simpleDiagram.addPresentation(specBox, spec);
        simpleDiagram.addPresentation(implBox, impl);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreateRelationCommand cmd =
            (CreateRelationCommand) CommandFactory.createCommand("CreateRefineDependency");
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(line);
        // Spec is the source and Impl the target; this order decides which class ends up as
        // supplier and which as client.
        cmd.setSourcePresentation(specBox);
        cmd.setTargetPresentation(implBox);
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.isErrored());
        assertFalse(cmd.isFailed());
        // One notification shows that the dependency, its stereotype and its line were committed
        // in a single transaction.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        UModelElement created = cmd.getCreatedElement();
        assertTrue(created instanceof UDependency);
        // The element is a plain UDependency; "refine" comes only from its stereotype.
        assertTrue(created.hasStereotype("refine"));
        // the target end is the client, the source end the supplier
        assertTrue(impl.getClientDependencys().contains(created));
        assertTrue(spec.getSupplierDependencys().contains(created));
        // The line is checked from every side: it points to the dependency, the diagram and the
        // dependency both list it, and it keeps both of its boxes.
        assertSame(created, line.getModel());
        assertTrue(diagram.getPresentations().contains(line));
        assertTrue(created.getPresentations().contains(line));
        assertSame(specBox, line.getSourcePresentation());
        assertSame(implBox, line.getTargetPresentation());
    }
}
