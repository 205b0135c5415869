/*
 * Tests the instance-creating commands built by CommandFactory from a name, with an optional
 * argument after a percent sign. Each test sets up a diagram of the right type in root inside one
 * committed transaction. It then hands the command the diagram and a fresh box and runs it through
 * the shared executor. The object case expects an instance named from the argument; the
 * node-instance case expects a UNodeInstance. In both cases the instance must be untyped, placed
 * in the diagram's namespace, shown by the box that is on the diagram, and no transaction may be
 * left open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.InstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateObjectCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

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
    void objectNamedByTheArgumentIsCreatedWithItsBoxInOneTransaction() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        // The diagram's namespace (root) decides where the instance is placed, and its type
        // matches the kind of box used below.
        simpleDiagram.setDiagramType("Object Diagram");
        store.commitTransaction();

        // "order" after the percent sign becomes the instance name; the part before it selects
        // which command is built.
        CreateInstanceCommand cmd = (CreateInstanceCommand) CommandFactory.createCommand("CreateObject%order");
        InstancePresentation box = new InstancePresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.hasError());
        assertFalse(store.isInTransaction());
        UInstance created = cmd.getCreatedInstance();
        assertEquals("order", created.getNameString());
        // A plain object gets no classifier, which differs from the business-entity variant that
        // creates a typing class.
        assertTrue(created.getClassifiers().isEmpty());
        assertSame(root, created.getNamespace());
        assertSame(created, box.getModel());
        // Both links are checked: the box points to the instance, and the diagram lists the box.
        assertTrue(diagram.getPresentations().contains(box));
    }

    @Test
    void nodeInstanceIsCreatedUntypedInTheDiagramsNamespaceWithItsBox() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        // A deployment diagram is used here, the diagram type that matches a
        // NodeInstancePresentation box.
        simpleDiagram.setDiagramType("Deployment Diagram");
        store.commitTransaction();

        // This name has no argument, so no name is asserted for the created instance.
        CreateInstanceCommand cmd = (CreateInstanceCommand) CommandFactory.createCommand("CreateNodeInstance");
        NodeInstancePresentation box = new NodeInstancePresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(box);
        CommandExecutor.getInstance().execute(cmd);

        // This test does not check hasError; open transactions, type and placement are its only
        // checks.
        assertFalse(store.isInTransaction());
        UInstance created = cmd.getCreatedInstance();
        // The command must produce the node-specific instance subtype, not a plain instance.
        assertTrue(created instanceof UNodeInstance);
        assertTrue(created.getClassifiers().isEmpty());
        assertSame(root, created.getNamespace());
        assertSame(created, box.getModel());
        assertTrue(diagram.getPresentations().contains(box));
    }
}
