/*
 * Checks the command that copies the model elements behind the selected diagram boxes, run through
 * the command executor against a fresh entity store installed as the current project. Each test
 * builds a small model and diagram inside one committed transaction, puts presentations into the
 * shared selection manager, executes the command, then inspects the model tree, the diagram's
 * presentations and the store. setUp saves and replaces batch mode, the project manager and the
 * current project in the global AppContext, and tearDown clears the selection and puts them back.
 * Helpers create sized classifier boxes and fetch a single owned element by name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloneModelFromDiagramCommandTest {

    /**
     * A new store is made for each test and wrapped in the project that setUp makes current, so
     * the command edits this store.
     */
    private JomtEntityStore store;

    /**
     * Holds the global value found before setUp, so tearDown can restore it for later tests.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Bumped by an entity store listener added after the setup commit, so it counts only the
     * notifications caused by the command.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        // The previous batch mode is read first so tearDown can restore whatever the runner or an
        // earlier test had set.
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The old manager stays in savedManager, and the current project is then read from the
        // singleton now installed.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // Clears the selection before the project is swapped back, so this test's presentations
        // are not left selected in the shared manager.
        AppContext.selectionManager.setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        // The project is restored through the singleton first because savedProject was read from
        // it; only then is the field reset.
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void clonedPackageBoxBringsNewClassBoxesJoinedByANewAssociationLine() {
        // Builds package shop holding Order and Item, an association between them, and a diagram
        // with a package box, two class boxes and a line.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UPackage shop = new SimplePackage(store).createPackage(root, "shop");
        UClassifier order = new SimpleClassifier(store).createClassifier(shop, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(shop, "Item");
        UAssociation association = new SimpleAssociation(store).createAssociation(shop,
                new UClassifier[] {order, item});
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        PackagePresentation shopBox = new PackagePresentation();
        simpleDiagram.addPresentation(shopBox, shop);
        shopBox.setLocation(new Pnt2d(0, 0));
        ClassifierPresentation orderBox = box(simpleDiagram, order, 10, 10);
        ClassifierPresentation itemBox = box(simpleDiagram, item, 200, 10);
        AssociationPresentation line = new AssociationPresentation();
        simpleDiagram.addPresentation(line, association);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        store.commitTransaction();
        // Registered only after commitTransaction, so building the fixture adds nothing to
        // commits.
        store.addEntityStoreListener(e -> commits++);
        // Only the package box is selected; the class boxes and the line must still be copied
        // because their models belong to the package.
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(shopBox));

        CloneModelFromDiagramCommand cmd = new CloneModelFromDiagramCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertEquals(1, commits);
        // The copied package sits beside the original under root with suffix _0, while its classes
        // keep their names inside it.
        UPackage shopCopy = (UPackage) only(root, "shop_0");
        UClassifier orderCopy = (UClassifier) only(shopCopy, "Order");
        UClassifier itemCopy = (UClassifier) only(shopCopy, "Item");
        // The diagram held four presentations (package box, two class boxes, line), and the clone
        // adds four more: 4 + 4 = 8.
        assertEquals(8, diagram.getPresentations().size());
        List lines = new ArrayList();
        for (Object each : diagram.getPresentations()) {
            // The original line is skipped, so exactly one copied line should remain.
            if (each instanceof AssociationPresentation && each != line) {
                lines.add(each);
            }
        }
        assertEquals(1, lines.size());
        AssociationPresentation lineCopy = (AssociationPresentation) lines.get(0);
        assertNotSame(association, lineCopy.getModel());
        // The copied association is owned by the copied package, not by shop.
        assertSame(shopCopy, lineCopy.getModel().getNamespace());
        assertSame(orderCopy, lineCopy.getSourcePresentation().getModel());
        assertSame(itemCopy, lineCopy.getTargetPresentation().getModel());
        assertSame(diagram, lineCopy.getSourcePresentation().getDiagram());
        assertTrue(lineCopy.getSourcePresentation().getClients().contains(lineCopy));
        // The original Order box is at x = 10 and its copy at x = 30, so the copy is placed 20
        // units to the right.
        assertEquals(30.0, ((ClassifierPresentation) lineCopy.getSourcePresentation()).getLocation().x);
        // The original line and box must keep their links; the copy is wired only to the new
        // boxes.
        assertSame(orderBox, line.getSourcePresentation());
        assertEquals(Collections.singletonList(line), orderBox.getClients());
    }

    @Test
    void failedCloneLeavesTheDiagramAndModelAsTheyWere() {
        // Stray is added with store.add but never placed in a namespace, which this test expects
        // to make the clone fail.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassImp stray = new UClassImp();
        stray.setNameString("Stray");
        store.add(stray);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        ClassifierPresentation strayBox = box(simpleDiagram, stray, 10, 10);
        store.commitTransaction();
        // Entity count after the commit, compared after the failed command to show nothing new
        // stayed in the store.
        int entities = store.getEntities().size();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(strayBox));

        CloneModelFromDiagramCommand cmd = new CloneModelFromDiagramCommand();
        CommandExecutor.getInstance().execute(cmd);

        // A failed run must leave no open transaction, an unchanged diagram, the same number of
        // entities and the same selection.
        assertEquals(BaseCommand.FAILED, cmd.getStatus());
        assertFalse(store.isInTransaction());
        assertEquals(Collections.singletonList(strayBox), diagram.getPresentations());
        assertEquals(entities, store.getEntities().size());
        assertEquals(Collections.singletonList(strayBox), AppContext.selectionManager.getSelectedObjects());
    }

    @Test
    void classBoxClonedWithoutRelationGetsNoAssociationWhileTheTreeSelectsItsPackage() {
        // Order and Item live directly under root with an association between them, but only Order
        // is drawn.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        new SimpleAssociation(store).createAssociation(root, new UClassifier[] {order, item});
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        ClassifierPresentation orderBox = box(simpleDiagram, order, 10, 10);
        store.commitTransaction();
        // The selection mixes the root model, as the tree would select it, with the Order box.
        AppContext.selectionManager.setSelectedObjects(List.of(root, orderBox));

        // The variant without relations is looked up by name through CommandFactory rather than
        // constructed directly.
        BaseCommand cmd = CommandFactory.createCommand("CloneModelWithoutRelationFromDiagram");
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UClassifier copy = (UClassifier) only(root, "Order_0");
        // Item still has only its original end, which shows that no association was copied to link
        // the copy with Item.
        assertTrue(copy.getAssociationEnds().isEmpty());
        assertEquals(1, item.getAssociationEnds().size());
        // The copy gets exactly one presentation, placed on the same diagram as the original box.
        assertEquals(1, copy.getPresentations().size());
        assertSame(diagram, ((IUPresentation) copy.getPresentations().get(0)).getDiagram());
    }

    /**
     * Adds a classifier box for the model to the diagram, places its corner at (x, y) and gives it
     * a fixed size of 80 by 40.
     */
    private static ClassifierPresentation box(SimpleDiagram diagram, UClassifier model, double x, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        diagram.addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(80);
        box.setHeight(40);
        return box;
    }

    /**
     * Looks up owned elements by UName and asserts there is exactly one, with the searched name as
     * the failure message.
     */
    private static UModelElement only(UPackage owner, String name) {
        List found = owner.getOwnedElements(new UName(name));
        assertEquals(1, found.size(), name);
        return (UModelElement) found.get(0);
    }
}
