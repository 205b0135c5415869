/*
 * Checks DeleteFromModelCommand against a fresh JomtEntityStore that setUp installs as the current
 * project of the shared ProjectManager. Each test builds its model inside one store transaction,
 * commits it, runs the command through CommandExecutor, and then asserts on what remains in the
 * store and on the diagram. setUp saves the global AppContext state it replaces: batch mode, the
 * project manager and its current project. tearDown puts that state back, so a test's project is
 * not left behind for other tests. Two tests register a commit-counting store listener only after
 * their setup commits, so only the command's own commits are counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.Arrays;
import java.util.Collections;

import unnamed.CoordinateConverter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeleteFromModelCommandTest {

    /**
     * Store behind the project installed in setUp; each test gets a new one.
     */
    private JomtEntityStore store;

    /**
     * Project manager that AppContext held before setUp; tearDown puts it back.
     */
    private ProjectManager savedManager;

    /**
     * Project that was current in the shared manager before setUp; tearDown makes it current
     * again.
     */
    private Project savedProject;

    /**
     * Batch mode before setUp; the tests force it on, and tearDown restores this value.
     */
    private boolean savedBatchMode;

    /**
     * Raised by a store listener once per notification; a single command run is expected to leave
     * it at exactly 1.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        // Batch mode is recorded before it is forced on, so tearDown can restore it.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The singleton manager is installed explicitly, so the test does not depend on whichever
        // manager AppContext held before.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // Commands that look up the current project now reach this test's store.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // The project is restored first, while the singleton manager is still installed; in the
        // other order the saved project would be set on the saved manager instead.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void deletedClassTakesItsBoxAndAssociationLineInOneTransaction() {
        // All of the setup happens in one transaction, and the commit counter is added only after
        // it, so none of this setup is counted.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        // Association between Order and Item; the test expects deleting Order to remove it too.
        UAssociation association = new SimpleAssociation(store).createAssociation(
                new UClassifier[] {order, item});
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        ClassifierPresentation orderBox = box(simpleDiagram, order, 10, 10);
        ClassifierPresentation itemBox = box(simpleDiagram, item, 200, 10);
        // The line is attached only after both boxes exist, so it can name them as its source and
        // target.
        AssociationPresentation line = new AssociationPresentation();
        simpleDiagram.addPresentation(line, association);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        store.commitTransaction();
        // From here on, only commits caused by the command increment the counter.
        store.addEntityStoreListener(e -> commits++);

        DeleteFromModelCommand cmd = new DeleteFromModelCommand();
        cmd.setDiagram(diagram);
        // Only Order is targeted; its box, the association and the association's line are expected
        // to go with it.
        cmd.setTargetElements(Collections.singletonList(order));
        CommandExecutor.getInstance().execute(cmd);

        // A single commit shows that the class, its box, the association and the line were all
        // removed in one transaction.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertFalse(store.contains(order));
        assertFalse(store.contains(association));
        assertTrue(root.getOwnedElements(new UName("Order")).isEmpty());
        // Only Item's box is left on the diagram.
        assertEquals(Collections.singletonList(itemBox), diagram.getPresentations());
        // Item's box no longer lists the deleted line as a client.
        assertTrue(itemBox.getClients().isEmpty());
        assertSame(root, item.getNamespace());
        // Item itself survives in root but loses its end of the association.
        assertTrue(item.getAssociationEnds().isEmpty());
    }

    @Test
    void anActionStateShownInAnOpenEditorIsDeletedWithItsBox() {
        store.beginTransaction();
        // An activity diagram whose state machine is an activity graph with a top composite state,
        // which the create command below works on.
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setNamespace(new SimpleModel(store).createRootModel(), diagram);
        store.commitTransaction();
        // The action state is created by its own command; the state is then read back as the model
        // of the diagram's first presentation.
        CreateActionStateCommand create = new CreateActionStateCommand();
        create.setDiagram(diagram);
        create.setPresentation(new ActionStatePresentation());
        CommandExecutor.getInstance().execute(create);
        UModelElement state = ((UPresentation) diagram.getPresentations().get(0)).getModel();
        // A Swing DiagramView is opened on the diagram and bound to the current project, so the
        // deletion runs while an editor shows the state.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null).setProject(
                AppContext.projectManager.getCurrentProject());
        // The counter is added after both the setup and the creation, so it sees only the delete.
        store.addEntityStoreListener(e -> commits++);

        DeleteFromModelCommand cmd = new DeleteFromModelCommand();
        cmd.setDiagram(diagram);
        cmd.setTargetElements(Collections.singletonList(state));
        CommandExecutor.getInstance().execute(cmd);

        // Even with the open view attached, the delete makes exactly one commit.
        assertEquals(1, commits);
        assertFalse(store.contains(state));
        assertTrue(diagram.getPresentations().isEmpty());
    }

    @Test
    void erAttributesThatOthersIdentifyAreKeptWhenDeletedTogether() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        EREntity entity = new SimpleEREntity(store).createEntity(root, "ORDERS");
        ERAttribute first = new SimpleERAttribute(store).createERAttribute(entity, "A", null);
        ERAttribute second = new SimpleERAttribute(store).createERAttribute(entity, "B", null);
        ERAttribute firstCopy = new SimpleERAttribute(store).createERAttribute(entity, "A2", null);
        ERAttribute secondCopy = new SimpleERAttribute(store).createERAttribute(entity, "B2", null);
        // firstCopy identifies first and secondCopy identifies second, so each target is
        // identified by an attribute that is not being deleted.
        new SimpleERAttribute(store, firstCopy).setIdentifiedAttribute(first);
        new SimpleERAttribute(store, secondCopy).setIdentifiedAttribute(second);
        store.commitTransaction();

        DeleteFromModelCommand cmd = new DeleteFromModelCommand();
        // Both identified attributes are targeted together; no diagram is set on the command.
        cmd.setTargetElements(Arrays.asList(first, second));
        CommandExecutor.getInstance().execute(cmd);

        // Both targets are still present after the command runs.
        assertTrue(store.contains(first));
        assertTrue(store.contains(second));
    }

    /**
     * Adds an 80 by 40 presentation of model at (x, y); with x at 10 and 200, the two boxes span
     * 10 to 90 and 200 to 280, so they do not overlap.
     */
    private static ClassifierPresentation box(SimpleDiagram diagram, UClassifier model, double x, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        diagram.addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(80);
        box.setHeight(40);
        return box;
    }
}
