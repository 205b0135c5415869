/*
 * Tests the command built for "CreateNonIdentifyingERRelationship" on an ER diagram with a parent
 * entity CUSTOMER, which has an INTEGER primary key, and a child entity ORDER, which starts with
 * no attributes. The diagram and both entity boxes are set up in one committed transaction before
 * a listener starts counting notifications. The command is given the line and the source and
 * target boxes and is run through the executor. The assertions check that one transaction produces
 * a non-identifying relationship from parent to child and that the parent key is copied into the
 * child. The copy must be a foreign key that is not part of the key, linked both ways to the
 * original.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateNonIdentifyingERRelationshipCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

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
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void relationshipCarriesTheParentKeyIntoTheChildAsANonKeyForeignKey() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // INTEGER serves as the key's type; the copied foreign key must reference this same
        // instance, not a new one.
        UClassifier integer = new SimpleClassifier(store).createClassifier(root, "INTEGER");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        EREntity order = new SimpleEREntity(store).createEntity(root, "ORDER");
        // The helper creates CUSTOMER_ID, and its setPrimaryKey call then marks that attribute as
        // CUSTOMER's key, which is the value the relationship copies.
        SimpleERAttribute id = new SimpleERAttribute(store);
        ERAttribute customerId = id.createERAttribute(customer, "CUSTOMER_ID", integer);
        id.setPrimaryKey(true);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        RectPresentation customerBox = new RectPresentation();
        RectPresentation orderBox = new RectPresentation();
        store.add(customerBox);
        store.add(orderBox);
        // Each entity gets its own box on the diagram; the command reads the entities back from
        // the boxes it is given.
        simpleDiagram.addPresentation(customerBox, customer);
        simpleDiagram.addPresentation(orderBox, order);
        store.commitTransaction();
        // The listener is added after setup, so the single expected notification comes from the
        // command alone.
        store.addEntityStoreListener(e -> commits++);

        CreateRelationCommand cmd = (CreateRelationCommand) CommandFactory
                .createCommand("CreateNonIdentifyingERRelationship");
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(line);
        // Source is the parent (CUSTOMER) and target is the child (ORDER); connection 0 and
        // connection 1 of the relationship follow this order.
        cmd.setSourcePresentation(customerBox);
        cmd.setTargetPresentation(orderBox);
        CommandExecutor.getInstance().execute(cmd);

        assertFalse(cmd.isErrored());
        assertFalse(cmd.isFailed());
        assertEquals(1, commits);
        ERRelationship relationship = (ERRelationship) cmd.getCreatedElement();
        assertFalse(relationship.isIdentifying());
        assertSame(customer, relationship.getConnection(0).getType());
        assertSame(order, relationship.getConnection(1).getType());
        // Only the prefix of the generated name is checked, so any suffix the command appends does
        // not affect the test.
        assertTrue(relationship.getNameString().startsWith("Nonidentifying relationship"));
        // ORDER had no structural features before the command ran, so the copied key is expected
        // at index 0.
        ERAttribute foreignKey = (ERAttribute) order.getStructuralFeatures().get(0);
        assertEquals("CUSTOMER_ID", foreignKey.getNameString());
        assertSame(integer, foreignKey.getType());
        assertTrue(foreignKey.isForeignKey());
        // Because the relationship is non-identifying, the copied key is a foreign key only and is
        // kept out of ORDER's primary key.
        assertFalse(foreignKey.isPrimaryKey());
        // The key link is checked from both ends: the foreign key points to CUSTOMER_ID, and
        // CUSTOMER_ID lists the foreign key.
        assertSame(customerId, foreignKey.getReferencedPrimaryKey());
        assertTrue(customerId.getReferencedForeignKeys().contains(foreignKey));
        assertSame(relationship, line.getModel());
    }
}
