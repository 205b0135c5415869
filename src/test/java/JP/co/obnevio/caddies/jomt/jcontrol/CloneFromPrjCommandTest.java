/*
 * Tests the commands that clone a selected class, package, ER entity, ER package or mind map
 * inside the current project, with and without its relations. Each test builds a model in one
 * transaction, selects one element through AppContext.selectionManager, runs the command through
 * the CommandExecutor, and finds the copy under its owner by the expected name. That name is the
 * original's plus a numeric suffix, starting at _0 and skipping names already taken. The tests
 * check which attributes, associations, dependencies, keys and topics the copy gets, and that the
 * original keeps its own.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloneFromPrjCommandTest {

    private JomtEntityStore store;

    private UModel root;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Counted by listeners that some tests add after building their model, so it holds only the
     * commits made by the clone.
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
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The selection is cleared first, since every test leaves its selected element in the
        // shared selection manager.
        AppContext.selectionManager.setSelectedObjects(null);
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    private UClassifier createClass(UPackage owner, String name) {
        return new SimpleClassifier(store).createClassifier(owner, name);
    }

    /**
     * Fails the test unless exactly one element under owner has the name, then returns it; used to
     * find each copy by its expected name.
     */
    private static UModelElement only(UPackage owner, String name) {
        List found = owner.getOwnedElements(new UName(name));
        assertEquals(1, found.size(), name);
        return (UModelElement) found.get(0);
    }

    /**
     * Returns the type on the other end of a two-ended association; for a self association both
     * ends have that type, so type itself comes back.
     */
    private static UClassifier opposite(UAssociation association, UClassifier type) {
        UAssociationEnd first = association.getConnection(0);
        return first.getType() == type ? association.getConnection(1).getType() : first.getType();
    }

    @Test
    void clonedClassGetsAFreeCopyNameItsAttributesAndRelationsButNoHiddenDependency() {
        store.beginTransaction();
        UClassifier order = createClass(root, "Order");
        UClassifier customer = createClass(root, "Customer");
        // An existing Order_0 makes the copy skip to the next free suffix, Order_1.
        createClass(root, "Order_0");
        new SimpleAttribute(store).createAttribute(order, customer, "buyer");
        new SimpleAssociation(store).createAssociation(new UClassifier[] {order, customer});
        // Order now has two dependencies, one to Customer and one to itself; the copy gets only
        // the one to Customer while Order keeps both.
        new SimpleDependency(store).createDependency(order, customer);
        new SimpleDependency(store).createDependency(order, order);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        // The command takes its target from the selection; the singleton list selects Order alone.
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        CloneModelFromPrjCommand cmd = new CloneModelFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        UClassifier copy = (UClassifier) only(root, "Order_1");
        assertNotSame(order, copy);
        // The attribute is copied by name, but its type still points at the original Customer,
        // which is not cloned.
        UAttribute buyer = (UAttribute) copy.getStructuralFeatures().get(0);
        assertEquals("buyer", buyer.getNameString());
        assertSame(customer, buyer.getType());
        assertEquals(1, copy.getAssociationEnds().size());
        UAssociation association = ((UAssociationEnd) copy.getAssociationEnds().get(0)).getAssociation();
        // The association is recreated between the copy and the original Customer.
        assertSame(customer, opposite(association, copy));
        assertEquals(1, copy.getClientDependencys().size());
        assertSame(customer, ((UDependency) copy.getClientDependencys().get(0)).getSupplier().get(0));
        assertEquals(2, order.getClientDependencys().size());
    }

    @Test
    void clonedPackageRelatesTheCopiesOfItsClasses() {
        store.beginTransaction();
        UPackage shop = new SimplePackage(store).createPackage(root, "shop");
        UClassifier order = createClass(shop, "Order");
        UClassifier item = createClass(shop, "Item");
        UClassifier customer = createClass(root, "Customer");
        // This association is owned by shop and joins two classes inside it; the next one joins
        // Order to Customer, which lies outside the package.
        new SimpleAssociation(store).createAssociation(shop, new UClassifier[] {order, item});
        new SimpleAssociation(store).createAssociation(shop, new UClassifier[] {order, customer});
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(shop));

        CloneModelFromPrjCommand cmd = new ClonePackageFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        assertEquals(1, commits);
        // The package copy is named shop_0, while the classes inside it keep their names because
        // they sit in a new namespace.
        UPackage copy = (UPackage) only(root, "shop_0");
        UClassifier orderCopy = (UClassifier) only(copy, "Order");
        UClassifier itemCopy = (UClassifier) only(copy, "Item");
        // The copied Order gets both associations, one to the copied Item and one to the original
        // Customer, and each new association is owned by the package copy.
        assertEquals(2, orderCopy.getAssociationEnds().size());
        for (Object end : orderCopy.getAssociationEnds()) {
            UAssociation association = ((UAssociationEnd) end).getAssociation();
            UClassifier other = opposite(association, orderCopy);
            assertTrue(other == itemCopy || other == customer, String.valueOf(other));
            assertSame(copy, association.getNamespace());
        }
        assertEquals(1, itemCopy.getAssociationEnds().size());
        // The originals keep their own ends unchanged: Order has 2 and Item has 1.
        assertEquals(2, order.getAssociationEnds().size());
        assertEquals(1, item.getAssociationEnds().size());
    }

    @Test
    void packageClonedWithoutRelationKeepsOnlyTheRelationsInside() {
        store.beginTransaction();
        UPackage shop = new SimplePackage(store).createPackage(root, "shop");
        UClassifier order = createClass(shop, "Order");
        UClassifier item = createClass(shop, "Item");
        UClassifier customer = createClass(root, "Customer");
        new SimpleAssociation(store).createAssociation(shop, new UClassifier[] {order, item});
        new SimpleAssociation(store).createAssociation(shop, new UClassifier[] {order, customer});
        // This dependency runs from Item inside the package to Customer outside it.
        new SimpleDependency(store).createDependency(item, customer);
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(shop));

        CloneModelFromPrjCommand cmd = new ClonePackageWithoutRelationFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UPackage copy = (UPackage) only(root, "shop_0");
        UClassifier orderCopy = (UClassifier) only(copy, "Order");
        UClassifier itemCopy = (UClassifier) only(copy, "Item");
        // Only the Order–Item association, whose ends both lie in the package, is copied, and it
        // joins the two copies.
        assertEquals(1, orderCopy.getAssociationEnds().size());
        UAssociation association = ((UAssociationEnd) orderCopy.getAssociationEnds().get(0)).getAssociation();
        assertSame(itemCopy, opposite(association, orderCopy));
        assertTrue(itemCopy.getClientDependencys().isEmpty());
        // Customer still has only its original association end and dependency, so nothing crossing
        // the package boundary was copied.
        assertEquals(1, customer.getAssociationEnds().size());
        assertEquals(1, customer.getSupplierDependencys().size());
    }

    @Test
    void clonedEntityKeepsItsKeyAttributeWithTypeAndLength() {
        store.beginTransaction();
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        UClassifier integer = createClass(root, "INTEGER");
        SimpleERAttribute id = new SimpleERAttribute(store);
        // The same editor that created id then sets its primary-key flag and its length "10".
        id.createERAttribute(customer, "id", integer);
        id.setPrimaryKey(true);
        id.setLengthAndPrecision("10");
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(customer));

        CloneModelFromPrjCommand cmd = new CloneERModelFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        EREntity copy = (EREntity) only(root, "CUSTOMER_0");
        ERAttribute idCopy = (ERAttribute) copy.getStructuralFeatures().get(0);
        assertEquals("id", idCopy.getNameString());
        assertTrue(idCopy.isPrimaryKey());
        // The copied key keeps the original INTEGER classifier as its type.
        assertSame(integer, idCopy.getType());
        // Length and precision are read back through a new editor wrapped around the copied
        // attribute.
        assertEquals("10", new SimpleERAttribute(store, idCopy).getLengthAndPrecision());
        // The original entity still has its single attribute, so the copy's attribute is a
        // separate one.
        assertEquals(1, customer.getStructuralFeatures().size());
    }

    @Test
    void entityClonedWithoutRelationLeavesOutItsRelationshipAndForeignKey() {
        store.beginTransaction();
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        EREntity order = new SimpleEREntity(store).createEntity(root, "ORDER");
        SimpleERAttribute id = new SimpleERAttribute(store);
        // Created with a null type; only the key flags matter in this test.
        ERAttribute customerId = id.createERAttribute(customer, "id", null);
        id.setPrimaryKey(true);
        new SimpleERAttribute(store).createERAttribute(order, "no", null);
        SimpleERAttribute fk = new SimpleERAttribute(store);
        fk.createERAttribute(order, "customer_id", null);
        fk.setForeignKey(true);
        fk.setReferencedPrimaryKey(customerId);
        // The relationship joins CUSTOMER and ORDER; cloning ORDER without relations drops it
        // along with the foreign key customer_id, leaving only no.
        new SimpleERRelationship(store).createERRelationship(new EREntity[] {customer, order});
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        CloneModelFromPrjCommand cmd = new CloneERModelWithoutRelationFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        EREntity copy = (EREntity) only(root, "ORDER_0");
        assertEquals(1, copy.getStructuralFeatures().size());
        assertEquals("no", ((ERAttribute) copy.getStructuralFeatures().get(0)).getNameString());
        assertTrue(copy.getAssociationEnds().isEmpty());
        assertEquals(1, customer.getAssociationEnds().size());
    }

    @Test
    void clonedEntityKeepsTheNameOfEachEndOfItsSelfRelationship() {
        store.beginTransaction();
        EREntity employee = new SimpleEREntity(store).createEntity(root, "EMPLOYEE");
        // Both ends of the relationship are EMPLOYEE, so the copy must point both ends at the
        // copied entity and keep each end's own name in its place.
        UAssociation reportsTo = new SimpleERRelationship(store)
                .createERRelationship(new EREntity[] {employee, employee});
        reportsTo.getConnection(0).setNameString("manager");
        reportsTo.getConnection(1).setNameString("report");
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(employee));

        CloneModelFromPrjCommand cmd = new CloneERModelFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        EREntity copy = (EREntity) only(root, "EMPLOYEE_0");
        UAssociation copied = ((UAssociationEnd) copy.getAssociationEnds().get(0)).getAssociation();
        assertNotSame(reportsTo, copied);
        assertEquals("manager", copied.getConnection(0).getNameString());
        assertEquals("report", copied.getConnection(1).getNameString());
        assertSame(copy, copied.getConnection(0).getType());
        assertSame(copy, copied.getConnection(1).getType());
    }

    @Test
    void erPackageClonedWithoutRelationKeepsOnlyForeignKeysToKeysInside() {
        store.beginTransaction();
        UPackage sales = new SimplePackage(store).createPackage(root, "sales");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        EREntity order = new SimpleEREntity(store).createEntity(sales, "ORDER");
        EREntity line = new SimpleEREntity(store).createEntity(sales, "LINE");
        // ORDER's foreign key refers to CUSTOMER outside the package, while LINE's refers to
        // ORDER's key inside it.
        ERAttribute customerId = key(customer, "id");
        ERAttribute orderNo = key(order, "no");
        foreignKey(order, "customer_id", customerId);
        foreignKey(line, "order_no", orderNo);
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(sales));

        CloneModelFromPrjCommand cmd = new CloneERPackageWithoutRelationFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UPackage copy = (UPackage) only(root, "sales_0");
        EREntity orderCopy = (EREntity) only(copy, "ORDER");
        EREntity lineCopy = (EREntity) only(copy, "LINE");
        // The copied ORDER keeps only no, since customer_id points outside the package; the
        // original ORDER still has both attributes.
        assertEquals(1, orderCopy.getStructuralFeatures().size());
        ERAttribute noCopy = (ERAttribute) orderCopy.getStructuralFeatures().get(0);
        assertEquals("no", noCopy.getNameString());
        ERAttribute fkCopy = (ERAttribute) lineCopy.getStructuralFeatures().get(0);
        assertEquals("order_no", fkCopy.getNameString());
        // LINE's copied foreign key is redirected to the copy of ORDER's key, not the original.
        assertSame(noCopy, fkCopy.getReferencedPrimaryKey());
        assertEquals(2, order.getStructuralFeatures().size());
    }

    @Test
    void erPackageClonedWithoutRelationKeepsOnlyTheRelationshipsInside() {
        store.beginTransaction();
        UPackage sales = new SimplePackage(store).createPackage(root, "sales");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        EREntity order = new SimpleEREntity(store).createEntity(sales, "ORDER");
        EREntity line = new SimpleEREntity(store).createEntity(sales, "LINE");
        // One relationship lies inside sales (ORDER–LINE) and one comes from CUSTOMER outside it
        // to ORDER.
        new SimpleERRelationship(store).createERRelationship(new EREntity[] {order, line});
        new SimpleERRelationship(store).createERRelationship(new EREntity[] {customer, order});
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(sales));

        CloneModelFromPrjCommand cmd = new CloneERPackageWithoutRelationFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UPackage copy = (UPackage) only(root, "sales_0");
        EREntity orderCopy = (EREntity) only(copy, "ORDER");
        EREntity lineCopy = (EREntity) only(copy, "LINE");
        assertEquals(1, orderCopy.getAssociationEnds().size());
        UAssociation relationship = ((UAssociationEnd) orderCopy.getAssociationEnds().get(0)).getAssociation();
        assertSame(lineCopy, opposite(relationship, orderCopy));
        assertEquals(1, customer.getAssociationEnds().size());
    }

    @Test
    void classClonedWithoutRelationKeepsItsAttributeButNotItsAssociation() {
        store.beginTransaction();
        UClassifier order = createClass(root, "Order");
        UClassifier customer = createClass(root, "Customer");
        new SimpleAttribute(store).createAttribute(order, customer, "buyer");
        new SimpleAssociation(store).createAssociation(new UClassifier[] {order, customer});
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(order));

        CloneModelFromPrjCommand cmd = new CloneModelWithoutRelationFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UClassifier copy = (UClassifier) only(root, "Order_0");
        assertEquals("buyer", ((UAttribute) copy.getStructuralFeatures().get(0)).getNameString());
        // The attribute typed by Customer is kept, but the association to Customer is not copied,
        // so Customer still has one end.
        assertTrue(copy.getAssociationEnds().isEmpty());
        assertEquals(1, customer.getAssociationEnds().size());
    }

    @Test
    void clonedERPackagePointsItsForeignKeysAtTheCopiedKeys() {
        store.beginTransaction();
        UPackage sales = new SimplePackage(store).createPackage(root, "sales");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        // LINE is copied before the ORDER whose key it refers to
        EREntity line = new SimpleEREntity(store).createEntity(sales, "LINE");
        EREntity order = new SimpleEREntity(store).createEntity(sales, "ORDER");
        ERAttribute customerId = key(customer, "id");
        ERAttribute orderNo = key(order, "no");
        foreignKey(order, "customer_id", customerId);
        foreignKey(line, "order_no", orderNo);
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(sales));

        CloneModelFromPrjCommand cmd = new CloneERPackageFromPrjCommand();
        CommandExecutor.getInstance().execute(cmd);

        assertTrue(cmd.isSucceeded());
        UPackage copy = (UPackage) only(root, "sales_0");
        EREntity orderCopy = (EREntity) only(copy, "ORDER");
        EREntity lineCopy = (EREntity) only(copy, "LINE");
        ERAttribute noCopy = (ERAttribute) orderCopy.getStructuralFeatures().get(0);
        assertNotSame(orderNo, noCopy);
        // The copy's foreign key points at the copied key even though LINE is copied first;
        // customer_id, whose key lies outside the package, keeps pointing at the original.
        assertSame(noCopy, ((ERAttribute) lineCopy.getStructuralFeatures().get(0)).getReferencedPrimaryKey());
        assertSame(customerId, ((ERAttribute) orderCopy.getStructuralFeatures().get(1)).getReferencedPrimaryKey());
        // The original LINE is untouched and still refers to the original key.
        assertSame(orderNo, ((ERAttribute) line.getStructuralFeatures().get(0)).getReferencedPrimaryKey());
    }

    @Test
    void clonedMindMapGetsItsOwnTopicTree() {
        store.beginTransaction();
        UMindMapDiagramImp map = new UMindMapDiagramImp();
        store.add(map);
        SimpleDiagram simple = new SimpleDiagram(store, map);
        simple.setNamespace(root, map);
        simple.setName("Ideas");
        MMTopicPresentation top = new MMTopicPresentation();
        MMTopicPresentation child = new MMTopicPresentation();
        MMEdgePresentation edge = new MMEdgePresentation();
        // top is the centre topic; child is linked to it both as a child and as its parent, and
        // through edge, whose parent topic is top.
        top.setPosition(IMMTopicPresentation.POSITION_CENTER);
        top.addChildren(child);
        child.setParent(top);
        edge.setParentTopic(top);
        child.setEdge(edge);
        for (MMTopicPresentation p : new MMTopicPresentation[] {top, child}) {
            store.add(p);
            // Topics and the edge are added as presentations with no model element.
            simple.addPresentation(p, null);
        }
        store.add(edge);
        simple.addPresentation(edge, null);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(map));

        // Unlike the other clone tests, this command is created by name from the factory.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CloneMindmapFromPrj"));

        assertEquals(1, commits);
        UMindMapDiagramImp copy = (UMindMapDiagramImp) only(root, "Ideas_0");
        // The copy's root is a new topic; its child and the child's edge must point back to this
        // new root, not to top, and the child must be among the copy's presentations.
        IMMTopicPresentation topCopy = copy.getRoot();
        assertNotSame(top, topCopy);
        IMMTopicPresentation childCopy = (IMMTopicPresentation) topCopy.getChildren().get(0);
        assertTrue(childCopy != child && copy.getPresentations().contains(childCopy));
        assertSame(topCopy, childCopy.getParent());
        assertSame(topCopy, childCopy.getEdge().getParentTopic());
        // The original tree is unchanged: top still has just child.
        assertEquals(List.of(child), top.getChildren());
    }

    @Test
    void cloningAMindMapThatSharesItsNameWithASiblingStopsWithoutACopy() {
        store.beginTransaction();
        UMindMapDiagramImp map = new UMindMapDiagramImp();
        UMindMapDiagramImp twin = new UMindMapDiagramImp();
        for (UMindMapDiagramImp d : new UMindMapDiagramImp[] {map, twin}) {
            store.add(d);
            new SimpleDiagram(store, d).setNamespace(root, d);
            // Both diagrams are named Ideas in the same namespace.
            d.setNameString("Ideas");
        }
        store.commitTransaction();
        AppContext.selectionManager.setSelectedObjects(Collections.singletonList(map));

        // The preemptive timeout fails the test if the command never returns; afterwards no
        // transaction may be open and no Ideas_0 may exist.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> CommandExecutor.getInstance()
                .execute(CommandFactory.createCommand("CloneMindmapFromPrj")));

        assertFalse(store.isInTransaction());
        assertTrue(root.getOwnedElements(new UName("Ideas_0")).isEmpty());
    }

    /**
     * Creates an untyped primary-key attribute on entity and returns it.
     */
    private ERAttribute key(EREntity entity, String name) {
        SimpleERAttribute editor = new SimpleERAttribute(store);
        ERAttribute attribute = editor.createERAttribute(entity, name, null);
        editor.setPrimaryKey(true);
        return attribute;
    }

    /**
     * Creates an untyped foreign-key attribute on entity that refers to the given key.
     */
    private void foreignKey(EREntity entity, String name, ERAttribute referenced) {
        SimpleERAttribute editor = new SimpleERAttribute(store);
        editor.createERAttribute(entity, name, null);
        editor.setForeignKey(true);
        editor.setReferencedPrimaryKey(referenced);
    }
}
