package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * クラスの箱にポートを付けるコマンドを、名前から作って実行器で実行する。
 */
class CreatePortCommandTest {

    /** ポートの図要素 (ラベルの図要素で、ポートの印を持つもの)。 */
    static class Port extends LabelPresentation implements IPortPresentation {
    }

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private int commits;

    private UModel root;

    private UDiagramImp diagram;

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

    private void compositeStructureDiagram() {
        root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("CompositeStructure Diagram");
    }

    @Test
    void aPortOnAClassBoxIsOwnedByTheClassAndServesTheBoxInOneTransaction() {
        store.beginTransaction();
        compositeStructureDiagram();
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        ClassifierPresentation carBox = new ClassifierPresentation();
        store.add(carBox);
        new SimpleDiagram(store, diagram).addPresentation(carBox, car);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreatePortCommand cmd = (CreatePortCommand) CommandFactory.createCommand("CreatePort");
        Port port = new Port();
        cmd.setDiagram(diagram);
        cmd.setLabel(carBox);
        cmd.setPort(port);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        UPort umlPort = (UPort) port.getModel();
        assertTrue(car.getOwnedPorts().contains(umlPort));
        assertTrue(car.getFeatures().contains(umlPort));
        assertTrue(diagram.getPresentations().contains(port));
        assertSame(carBox, port.getServer(0));
        assertTrue(port.getDepth() < carBox.getDepth());
    }

    @Test
    void aPortOnAPartIsOwnedByThePartsType() {
        store.beginTransaction();
        compositeStructureDiagram();
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        UClassifier wheel = new SimpleClassifier(store).createClassifier(root, "Wheel");
        UAttribute front = new SimpleAttribute(store).createAttribute(car, wheel, "front");
        PartPresentation frontBox = new PartPresentation();
        store.add(frontBox);
        new SimpleDiagram(store, diagram).addPresentation(frontBox, front);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        CreatePortCommand cmd = (CreatePortCommand) CommandFactory.createCommand("CreatePort");
        Port port = new Port();
        cmd.setDiagram(diagram);
        cmd.setLabel(frontBox);
        cmd.setPort(port);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        assertTrue(wheel.getOwnedPorts().contains(port.getModel()));
        assertTrue(car.getOwnedPorts().isEmpty());
        assertSame(frontBox, port.getServer(0));
    }
}
