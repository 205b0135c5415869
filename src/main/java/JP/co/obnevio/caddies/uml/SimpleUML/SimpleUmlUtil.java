/*
 * Picks an editor object for a model element by testing the element's runtime type against a fixed
 * list, and returns the same editor on repeated calls for the same element. Every editor built
 * through getSimpleUml receives the one store held in a static field, so setEntityStore should be
 * called first; until then, and after clear, editors are built with a null store. The cache holds
 * elements and editors only weakly and is emptied whenever the store is replaced or cleared, so an
 * editor is never reused across stores. The public methods synchronize on the class, so the store
 * field and the cache share one lock.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERIndex;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERIndex;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.table.simpleTable.SimpleUModelElementTable;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimeConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * モデル要素からその種類のエディタを引く。エディタは setEntityStore で設定したストアを使い、
 * 要素ごとに使い回す。
 */
public class SimpleUmlUtil {

    /**
     * Store handed to each editor that getSimpleUml creates. It is null before the first
     * setEntityStore and after clear, and it is only read and written inside the
     * class-synchronized methods.
     */
    private static EntityStore entityStore;

    /**
     * Maps each element to a WeakReference of its editor. Weak keys let an entry vanish once the
     * element is otherwise unreachable. The weak value means the cache alone never keeps an editor
     * alive, so a looked-up editor may already have been collected.
     */
    private static final Map editors = new WeakHashMap();

    /**
     * The class has only static members and is never instantiated.
     */
    private SimpleUmlUtil() {
    }

    /**
     * 以後作るエディタが使うストアを設定する。別のストアに替えると使い回していたエディタを捨てる。
     */
    public static synchronized void setEntityStore(EntityStore store) {
        // The stores are compared by identity. Passing the store already set keeps the cached
        // editors. Any other store, including null, drops them, because each cached editor was
        // constructed with the old store.
        if (store != entityStore) {
            editors.clear();
        }
        entityStore = store;
    }

    /**
     * Synchronized, so a reader sees the store most recently set by setEntityStore or cleared by
     * clear.
     */
    public static synchronized EntityStore getEntityStore() {
        return entityStore;
    }

    /**
     * element の種類のエディタ。element が null なら null。
     */
    public static synchronized SimpleUml getSimpleUml(UElement element) {
        // A null element gets null without touching the cache or creating an editor.
        if (element == null) {
            return null;
        }
        // The entry can be missing, or present with its editor already collected. Both cases leave
        // editor null and lead to a new editor.
        WeakReference ref = (WeakReference) editors.get(element);
        SimpleUml editor = ref == null ? null : (SimpleUml) ref.get();
        // create* で別の要素を編集し始めたエディタは使い回さない
        if (editor == null || editor.getElement() != element) {
            // The new editor gets the current store, which is null if none has been set since
            // start or since clear. The new WeakReference replaces any stale entry for this
            // element.
            editor = createSimpleUml(entityStore, element);
            editors.put(element, new WeakReference(editor));
        }
        return editor;
    }

    /**
     * 使い回していたエディタを捨て、ストアの設定を外す (プロジェクトを閉じたとき)。
     */
    public static synchronized void clear() {
        // Unlike setEntityStore(null), this always empties the cache, even when the store was
        // already null.
        editors.clear();
        entityStore = null;
    }

    /**
     * store を使う element の種類のエディタを新しく作る。
     */
    static SimpleUml createSimpleUml(EntityStore store, UElement element) {
        // Tests run top to bottom and the first match wins, so an element that satisfies several
        // instanceof tests gets the editor of the earliest one. A new element type must be tested
        // above any broader type it also satisfies, or it is caught there. The ER types come ahead
        // of every UML test. This method reads neither the static store nor the cache, so it can
        // be called with any store.
        if (element instanceof EREntity) {
            return new SimpleEREntity(store, (EREntity) element);
        }
        if (element instanceof ERAttribute) {
            return new SimpleERAttribute(store, (ERAttribute) element);
        }
        if (element instanceof ERRelationship) {
            return new SimpleERRelationship(store, (ERRelationship) element);
        }
        if (element instanceof ERRelationshipEnd) {
            return new SimpleERRelationshipEnd(store, (ERRelationshipEnd) element);
        }
        if (element instanceof ERSubtypeRelationship) {
            return new SimpleERSubtypeRelationship(store, (ERSubtypeRelationship) element);
        }
        if (element instanceof ERIndex) {
            return new SimpleERIndex(store, (ERIndex) element);
        }
        // UModel is tested before UPackage, so an element matching both is edited as a model.
        if (element instanceof UModel) {
            return new SimpleModel(store, (UModel) element);
        }
        if (element instanceof UPackage) {
            return new SimplePackage(store, (UPackage) element);
        }
        // UAssociationClass, UConnector, UConnectorEnd and UAssociationRole are tested before
        // UAssociation and UAssociationEnd. An element matching one of the earlier tests therefore
        // never gets the plain association editors.
        if (element instanceof UAssociationClass) {
            return new SimpleAssociationClass(store, (UAssociationClass) element);
        }
        if (element instanceof UConnector) {
            return new SimpleConnector(store, (UConnector) element);
        }
        if (element instanceof UConnectorEnd) {
            return new SimpleConnectorEnd(store, (UConnectorEnd) element);
        }
        if (element instanceof UAssociationRole) {
            return new SimpleAssociationRole(store, (UAssociationRole) element);
        }
        if (element instanceof UAssociation) {
            return new SimpleAssociation(store, (UAssociation) element);
        }
        if (element instanceof UAssociationEnd) {
            return new SimpleAssociationEnd(store, (UAssociationEnd) element);
        }
        if (element instanceof UAttribute) {
            return new SimpleAttribute(store, (UAttribute) element);
        }
        // UUsage is tested well before UDependency. An element matching both gets SimpleUsage, the
        // SimpleDependency subclass that adds the use and realize stereotypes.
        if (element instanceof UUsage) {
            return new SimpleUsage(store, (UUsage) element);
        }
        if (element instanceof UPort) {
            return new SimplePort(store, (UPort) element);
        }
        if (element instanceof UProperty) {
            return new SimpleProperty(store, (UProperty) element);
        }
        if (element instanceof UParameter) {
            return new SimpleParameter(store, (UParameter) element);
        }
        if (element instanceof UExtend) {
            return new SimpleExtend(store, (UExtend) element);
        }
        if (element instanceof UInclude) {
            return new SimpleInclude(store, (UInclude) element);
        }
        if (element instanceof UExtensionPoint) {
            return new SimpleExtensionPoint(store, (UExtensionPoint) element);
        }
        if (element instanceof ULinkEnd) {
            return new SimpleLinkEnd(store, (ULinkEnd) element);
        }
        if (element instanceof UDependency) {
            return new SimpleDependency(store, (UDependency) element);
        }
        if (element instanceof UGeneralization) {
            return new SimpleGeneralization(store, (UGeneralization) element);
        }
        if (element instanceof UMessage) {
            return new SimpleMessage(store, (UMessage) element);
        }
        if (element instanceof UTransition) {
            return new SimpleTransition(store, (UTransition) element);
        }
        // The special state kinds come before UState, and UState comes before UStateVertex. Only
        // an element matching none of the earlier state tests gets the plain state or vertex
        // editor.
        if (element instanceof USubactivityState) {
            return new SimpleSubactivityState(store, (USubactivityState) element);
        }
        if (element instanceof USubmachineState) {
            return new SimpleSubmachineState(store, (USubmachineState) element);
        }
        if (element instanceof UCompositeState) {
            return new SimpleCompositeState(store, (UCompositeState) element);
        }
        if (element instanceof UStubState) {
            return new SimpleStubState(store, (UStubState) element);
        }
        if (element instanceof UPseudostate) {
            return new SimplePseudoState(store, (UPseudostate) element);
        }
        if (element instanceof UState) {
            return new SimpleState(store, (UState) element);
        }
        if (element instanceof UStateVertex) {
            return new SimpleStateVertex(store, (UStateVertex) element);
        }
        if (element instanceof UUseCase) {
            return new SimpleUseCase(store, (UUseCase) element);
        }
        // UTimeConstraint precedes UConstraint. UStateInvariant, UInteractionOperand and UGate
        // precede UInteractionFragment. An element matching both tests of a pair gets the earlier
        // editor.
        if (element instanceof UTimeConstraint) {
            return new SimpleTimeConstraint(store, (UTimeConstraint) element);
        }
        if (element instanceof UConstraint) {
            return new SimpleConstraint(store, (UConstraint) element);
        }
        if (element instanceof UStateInvariant) {
            return new SimpleStateInvariant(store, (UStateInvariant) element);
        }
        if (element instanceof UInteractionOperand) {
            return new SimpleInteractionOperand(store, (UInteractionOperand) element);
        }
        if (element instanceof UGate) {
            return new SimpleGate(store, (UGate) element);
        }
        if (element instanceof UInteractionFragment) {
            return new SimpleInteractionFragment(store, (UInteractionFragment) element);
        }
        if (element instanceof UOperation) {
            return new SimpleOperation(store, (UOperation) element);
        }
        if (element instanceof UComment) {
            return new SimpleComment(store, (UComment) element);
        }
        if (element instanceof UAction) {
            return new SimpleAction(store, (UAction) element);
        }
        if (element instanceof UTemplateSignature) {
            return new SimpleTemplateSignature(store, (UTemplateSignature) element);
        }
        // UClassifierTemplateParameter is tested before UTemplateParameter.
        if (element instanceof UClassifierTemplateParameter) {
            return new SimpleClassifierTemplateParameter(store, (UClassifierTemplateParameter) element);
        }
        if (element instanceof UTemplateParameter) {
            return new SimpleTemplateParameter(store, (UTemplateParameter) element);
        }
        if (element instanceof UTemplateBinding) {
            return new SimpleTemplateBinding(store, (UTemplateBinding) element);
        }
        if (element instanceof UTemplateParameterSubstition) {
            return new SimpleTemplateParameterSubstition(store, (UTemplateParameterSubstition) element);
        }
        if (element instanceof UInstance) {
            return new SimpleInstance(store, (UInstance) element);
        }
        if (element instanceof UPartition) {
            return new SimplePartition(store, (UPartition) element);
        }
        // UActivityGraph is tested before UStateMachine, so an element matching both gets the
        // activity graph editor.
        if (element instanceof UActivityGraph) {
            return new SimpleActivityGraph(store, (UActivityGraph) element);
        }
        if (element instanceof UStateMachine) {
            return new SimpleStateMachine(store, (UStateMachine) element);
        }
        // The matrix, table and specific diagram types come before the UDiagram test. A
        // UMindMapDiagram, declared as extending UDiagram, has no test of its own, so it gets
        // SimpleDiagram unless an earlier test matches it.
        if (element instanceof UMatrixDiagram) {
            return new SimpleMatrixDiagram(store, (UMatrixDiagram) element);
        }
        if (element instanceof UModelElementTable) {
            return new SimpleUModelElementTable(store, (UModelElementTable) element);
        }
        if (element instanceof UActivityDiagram) {
            return new SimpleActivityDiagram(store, (UActivityDiagram) element);
        }
        if (element instanceof UStateChartDiagram) {
            return new SimpleStateChartDiagram(store, (UStateChartDiagram) element);
        }
        if (element instanceof UTimingDiagram) {
            return new SimpleTimingDiagram(store, (UTimingDiagram) element);
        }
        if (element instanceof UDiagram) {
            return new SimpleDiagram(store, (UDiagram) element);
        }
        if (element instanceof UStereotype) {
            return new JSimpleStereotype(store, (UStereotype) element);
        }
        if (element instanceof UClassifier) {
            return new SimpleClassifier(store, (UClassifier) element);
        }
        if (element instanceof UNamespace) {
            return new SimpleNamespace(store, (UNamespace) element);
        }
        // UModelElement takes every model element that no earlier test claimed.
        if (element instanceof UModelElement) {
            return new SimpleModelElement(store, (UModelElement) element);
        }
        // This test and the next are reached only by elements that fail the UModelElement test
        // above.
        if (element instanceof UTaggedValue) {
            return new SimpleTaggedValue(store, (UTaggedValue) element);
        }
        if (element instanceof UElementOwnership) {
            return new SimpleElementOwnership(store, (UElementOwnership) element);
        }
        // An element matching no test gets the generic SimpleUml. Because instanceof is false for
        // null, a null passed here directly also lands here. This method therefore never returns
        // null.
        return new SimpleUml(store, element);
    }
}
