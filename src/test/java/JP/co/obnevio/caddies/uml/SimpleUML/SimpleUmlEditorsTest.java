/*
 * Tests the Simple* editors that create, rename, move and remove model elements in a
 * JomtEntityStore. Each test runs inside a transaction opened in setUp and aborted in tearDown,
 * and SimpleUmlUtil is given the store so getSimpleUml can return an editor for an existing
 * element. Tests that commit part-way open a new transaction before returning, so tearDown always
 * has one to abort. The cases cover name lookup, cascading removal of associations and ER
 * relationships, duplicate-name and owner-type refusals, rollback of a namespace move, comment
 * annotation order, and slot deletion when an attribute changes owner.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLinkImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimpleUmlEditorsTest {

    /**
     * Fresh for each test; every element below is created in it.
     */
    private JomtEntityStore store;

    private UModel root;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        // The editors add elements to the store, so a transaction must be open before the root
        // model is made.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        // Registered statically; tearDown clears it so later tests don't see this store.
        SimpleUmlUtil.setEntityStore(store);
    }

    @AfterEach
    void tearDown() {
        // Aborting discards everything the test left uncommitted.
        store.abortTransaction();
        SimpleUmlUtil.clear();
    }

    /**
     * Each call uses a new editor bound to the same store.
     */
    private UClassifier createClass(UPackage owner, String name) {
        return new SimpleClassifier(store).createClassifier(owner, name);
    }

    @Test
    void createdPackageIsFoundByNameInItsOwner() {
        UPackage pkg = new SimplePackage(store).createPackage(root, "domain");
        // Committing checks that the package and its ownership survive the end of the transaction.
        store.commitTransaction();

        List found = root.getOwnedElements(new UName("domain"));
        assertEquals(1, found.size());
        assertSame(pkg, found.get(0));
        assertSame(root, pkg.getNamespace());
        assertTrue(store.contains(pkg));
        // The ownership that links pkg to root is its own store entity.
        assertTrue(store.contains(pkg.getNamespaceOwnership()));
        // Reopened so tearDown's abort has a transaction to end.
        store.beginTransaction();
    }

    @Test
    void removingOneEndOfAnAssociationRemovesItFromTheOtherEnd() {
        UPackage pkg = new SimplePackage(store).createPackage(root, "p");
        UClassifier order = createClass(pkg, "Order");
        UClassifier item = createClass(pkg, "Item");
        UAssociation association = new SimpleAssociation(store)
                .createAssociation(new UClassifier[] {order, item});
        // Connections follow the order of the classifier array, so index 1 is item's end.
        UAssociationEnd itemEnd = association.getConnection(1);
        assertSame(item, itemEnd.getType());
        assertTrue(item.getAssociationEnds().contains(itemEnd));
        // The association is placed in pkg, the namespace both classes share.
        assertSame(pkg, association.getNamespace());

        // Removing order takes the association and both of its ends with it, while item itself
        // stays.
        SimpleUmlUtil.getSimpleUml(order).remove();

        assertFalse(store.contains(order));
        assertFalse(store.contains(association));
        assertFalse(store.contains(itemEnd));
        assertTrue(item.getAssociationEnds().isEmpty());
        assertFalse(pkg.getAllOwnedElements().contains(association));
        assertTrue(pkg.getAllOwnedElements().contains(item));
    }

    @Test
    void duplicateNameAndWrongOwnerTypeAreRefused() {
        SimplePackage editor = new SimplePackage(store);
        editor.createPackage(root, "a");
        UPackage b = new SimplePackage(store).createPackage(root, "b");

        // getSimpleUml returns the editor type that matches the element, here a SimplePackage.
        SimplePackage bEditor = (SimplePackage) SimpleUmlUtil.getSimpleUml(b);
        assertThrows(UMLSemanticsException.class, () -> bEditor.setName("a"));
        // A refused rename leaves the old name in place.
        assertEquals("b", b.getNameString());
        // The same check runs at creation, so a second "a" under root is refused.
        assertThrows(UMLSemanticsException.class, () -> editor.createPackage(root, "a"));

        UClassifier cls = createClass(b, "C");
        // Classifiers keep the same rule inside a package.
        assertThrows(UMLSemanticsException.class, () -> createClass(b, "C"));
        // A package can't be owned by a classifier; this fails as a type error, not as a name
        // clash.
        assertThrows(IllegalModelTypeException.class, () -> editor.createPackage(cls, "x"));
    }

    @Test
    void removingAParentEntityDropsItsRelationshipAndForeignKeyReferences() {
        UPackage schema = new SimplePackage(store).createPackage(root, "schema");
        EREntity customer = new SimpleEREntity(store).createEntity(schema, "Customer");
        EREntity order = new SimpleEREntity(store).createEntity(schema, "Order");
        SimpleERAttribute pkEditor = new SimpleERAttribute(store);
        ERAttribute pk = pkEditor.createERAttribute(customer, "id", null);
        // setPrimaryKey acts on the attribute this editor just created, pk, as getPrimaryKeys
        // confirms below.
        pkEditor.setPrimaryKey(true);
        SimpleERRelationship relEditor = new SimpleERRelationship(store);
        // The first entity in the array becomes the parent and the second the child.
        ERRelationship rel = relEditor.createERRelationship(new EREntity[] {customer, order});
        SimpleERAttribute fkEditor = new SimpleERAttribute(store);
        ERAttribute fk = fkEditor.createERAttribute(order, "customer_id", null);
        fkEditor.setForeignKey(true);
        // Both references are set on fk, the attribute fkEditor created.
        fkEditor.setReferencedPrimaryKey(pk);
        fkEditor.setReferencedRelationship(rel);
        assertSame(customer, rel.getParent());
        assertSame(order, rel.getChild());
        assertEquals(List.of(pk), customer.getPrimaryKeys());
        assertEquals(List.of(fk), pk.getReferencedForeignKeys());
        assertEquals(List.of(fk), rel.getFKs());

        // Removing the parent removes its attributes and relationships; the child's foreign key
        // stays in the store but loses both references.
        SimpleUmlUtil.getSimpleUml(customer).remove();

        assertFalse(store.contains(rel));
        assertFalse(store.contains(pk));
        assertTrue(order.getAssociationEnds().isEmpty());
        assertNull(fk.getReferencedPrimaryKey());
        assertNull(((ERAttributeImp) fk).getReferencedRelationship());
        assertTrue(store.contains(fk));
    }

    @Test
    void abortingAMoveRestoresBothNamespacesAndTheOwnership() {
        UPackage from = new SimplePackage(store).createPackage(root, "from");
        UPackage to = new SimplePackage(store).createPackage(root, "to");
        UClassifier cls = createClass(from, "C");
        // Kept so the checks after abort can tell whether the same ownership object came back.
        Object oldOwnership = cls.getNamespaceOwnership();
        // Committed so the move runs in its own transaction and the abort undoes only the move.
        store.commitTransaction();

        store.beginTransaction();
        // The move installs a new ownership object instead of editing the old one, as the store
        // checks below show.
        new SimpleModelElement(store, cls).setNamespace(to, cls);
        assertSame(to, cls.getNamespace());
        Object newOwnership = cls.getNamespaceOwnership();
        store.abortTransaction();

        assertSame(from, cls.getNamespace());
        assertSame(oldOwnership, cls.getNamespaceOwnership());
        assertTrue(from.getAllOwnedElements().contains(cls));
        assertTrue(to.getAllOwnedElements().isEmpty());
        // Abort puts the old ownership back in the store and drops the new one.
        assertTrue(store.contains(oldOwnership));
        assertFalse(store.contains(newOwnership));
        // Reopened so tearDown's abort has a transaction to end.
        store.beginTransaction();
    }

    @Test
    void movingIntoANamespaceWithTheSameNameIsRefusedAndKeepsTheOldOwner() {
        UPackage from = new SimplePackage(store).createPackage(root, "from");
        UPackage to = new SimplePackage(store).createPackage(root, "to");
        UClassifier cls = createClass(from, "C");
        createClass(to, "C");
        Object oldOwnership = cls.getNamespaceOwnership();

        // The clash with the "C" already in "to" is found before anything changes, so cls keeps
        // its owner and ownership.
        assertThrows(UMLSemanticsException.class,
                () -> new SimpleModelElement(store, cls).setNamespace(to, cls));

        assertSame(from, cls.getNamespace());
        assertSame(oldOwnership, cls.getNamespaceOwnership());
        assertTrue(from.getAllOwnedElements().contains(cls));
        assertFalse(to.getAllOwnedElements().contains(cls));
        assertTrue(store.contains(oldOwnership));
    }

    @Test
    void replacingTheFirstAnnotatedElementOfADefinitionNoteKeepsTheDefinedElement() {
        UClassifier parent = createClass(root, "Parent");
        UClassifier order = createClass(root, "Order");
        UClassifier other = createClass(root, "Other");
        SimpleComment editor = new SimpleComment(store);
        UComment note = editor.createComment(root);
        // The note annotates parent first; setDefinitionCommentAttributes then adds order after it
        // as the element the note defines.
        editor.addAnnotatedElement(parent);
        editor.setDefinitionCommentAttributes(order);

        // Only the first annotated element is swapped, so order stays second and is still the
        // defined element.
        editor.replaceFirstAnnotatedElement(parent, other);

        assertEquals(List.of(other, order), note.getAnnotatedElement());
        assertSame(order, SimpleComment.getDefinitionModel(note));
    }

    @Test
    void movingAnAttributeAwayFromTheClassOfAnInstanceWithItsSlotDeletesTheSlot() {
        UClassifier base = createClass(root, "Document");
        UClassifier order = createClass(root, "Order");
        UClassifier other = createClass(root, "Customer");
        // base becomes the parent of order.
        new SimpleGeneralization(store).createGeneralization(base, order);
        UAttribute total = new SimpleAttribute(store).createAttribute(order, null, "total");
        // The instance and its slot are built directly and added to the store by hand, since no
        // editor is used for them.
        UInstanceImp instance = new UInstanceImp();
        store.add(instance);
        instance.addClassifier(order);
        UAttributeLinkImp slot = new UAttributeLinkImp();
        store.add(slot);
        // The slot uses total and belongs to an instance classified by order.
        slot.setAttribute(total);
        instance.addSlot(slot);

        // willCauseDeletionWithChangeParent asks whether moving total to the given classifier
        // would delete a slot that uses it.
        SimpleModelElement editor = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(total);
        // Order still inherits the attribute from its parent, so the slot keeps its attribute
        assertFalse(editor.willCauseDeletionWithChangeParent(base));
        // Staying in order changes nothing for the slot.
        assertFalse(editor.willCauseDeletionWithChangeParent(order));
        // Customer is neither the instance's class nor one of its ancestors, so the slot would
        // lose its attribute.
        assertTrue(editor.willCauseDeletionWithChangeParent(other));
    }
}
