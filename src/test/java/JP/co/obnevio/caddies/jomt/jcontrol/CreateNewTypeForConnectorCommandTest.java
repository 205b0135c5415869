/*
 * Tests the CreateNewTypeForConnector command, looked up by name from CommandFactory and run
 * through CommandExecutor, against a diagram view whose selection the command reads. setUp changes
 * four things in AppContext: batch mode, the view peer factory, the application context and the
 * project manager. It makes this test's store the current project and has getCurrentDiagramView
 * return the view field, which each test assigns after building its model; tearDown restores all
 * of them. One case selects a connector between two parts and expects one new association between
 * the parts' types, committed once. The other selects a part box and expects no commit, no
 * association and no open transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

/**
 * 図で選んだ結合子の両端の型を結ぶ関連を、名前から作ったコマンドで作る。
 */
class CreateNewTypeForConnectorCommandTest {

    /**
     * Backs the current project; each test builds its model here and reads created entities back
     * from it.
     */
    private JomtEntityStore store;

    /**
     * This field and the four below hold the AppContext values that tearDown puts back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private boolean savedBatchMode;

    /**
     * Read by the anonymous application context each time it is asked, so tests can assign it
     * after setUp has run.
     */
    private DiagramView view;

    /**
     * Bumped by the entity store listener on each notification; tests expect 1 for a successful
     * command and 0 for a rejected one.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedFactory = AppContext.viewFactory;
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        savedContext = AppContext.applicationContext;
        // The override reads the view field at call time, so the view a test builds later is the
        // one the command sees.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // A new Project around the empty store becomes current, so the command works on this
        // test's model.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void theSelectedConnectorsPartTypesGetAnAssociationInOneTransaction() {
        // The whole model and diagram are built in one transaction that ends before the listener
        // is added.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        UClassifier wheel = new SimpleClassifier(store).createClassifier(root, "Wheel");
        UClassifier axle = new SimpleClassifier(store).createClassifier(root, "Axle");
        // Car gets two attributes, typed Wheel and Axle; these become the connector's two ends.
        UAttribute front = new SimpleAttribute(store).createAttribute(car, wheel, "front");
        UAttribute shaft = new SimpleAttribute(store).createAttribute(car, axle, "shaft");
        // The connector is owned by Car and joins front and shaft; the last argument is null.
        UConnector connector = new SimpleConnector(store).createConnector(car,
            new UConnectableElement[] {front, shaft}, null);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        simple.setDiagramType("CompositeStructure Diagram");
        PartPresentation frontBox = new PartPresentation();
        PartPresentation shaftBox = new PartPresentation();
        store.add(frontBox);
        // Each part box is attached to its attribute, giving the connector line two part
        // presentations to join.
        simple.addPresentation(frontBox, front);
        store.add(shaftBox);
        simple.addPresentation(shaftBox, shaft);
        ConnectorPresentation line = new ConnectorPresentation();
        store.add(line);
        simple.addPresentation(line, connector);
        // The front box is the source and the shaft box the target; the assertions expect the
        // source's type, Wheel, on the first association end and the target's type, Axle, on the
        // second.
        line.setSourcePresentation(frontBox);
        line.setTargetPresentation(shaftBox);
        store.commitTransaction();
        // The view is made only after the commit, and the context returns it from here on; its
        // second argument is null.
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // This selection is what the command reads through the application context.
        view.select(new UPresentation[] {line});
        // Snapshot taken before the command so removeAll below leaves only the associations the
        // command created.
        List before = associations();
        // Added after setup so model building is not counted; one notification per committed
        // transaction is expected.
        store.addEntityStoreListener(e -> commits++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateNewTypeForConnector"));

        assertEquals(1, commits);
        List made = associations();
        made.removeAll(before);
        assertEquals(1, made.size());
        UAssociation association = (UAssociation) made.get(0);
        UAssociationEnd endA = (UAssociationEnd) association.getConnections().get(0);
        UAssociationEnd endB = (UAssociationEnd) association.getConnections().get(1);
        assertSame(wheel, endA.getType());
        assertSame(axle, endB.getType());
        // The first end keeps the "unspecified navigable" type, and the second end's aggregation
        // is NONE.
        assertEquals("unspecified navigable", endA.getNavigableType());
        assertEquals(UAggregationKind.NONE, endB.getAggregation());
        // the new association is on no diagram: nothing stays selected
        assertEquals(0, view.getSelectedPresentations().length);
    }

    @Test
    void aSelectionThatIsNoConnectorIsRolledBack() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier car = new SimpleClassifier(store).createClassifier(root, "Car");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        PartPresentation box = new PartPresentation();
        store.add(box);
        // The selected box presents the classifier Car, so the selection holds no connector.
        simple.addPresentation(box, car);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.select(new UPresentation[] {box});
        store.addEntityStoreListener(e -> commits++);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateNewTypeForConnector"));

        // Zero commits, no association and no open transaction together show the command backed
        // out completely.
        assertEquals(0, commits);
        assertTrue(associations().isEmpty());
        assertFalse(store.isInTransaction());
    }

    /**
     * Scans every entity in the store and keeps the UAssociation instances in a new list, so
     * callers may change it with removeAll.
     */
    private List associations() {
        List list = new ArrayList();
        for (Object e : store.getEntities()) {
            if (e instanceof UAssociation) {
                list.add(e);
            }
        }
        return list;
    }
}
