/*
 * Copies UML and ER model content from a source element onto an existing target element, creating
 * every new feature, port, association, connector, dependency, template element, ER attribute,
 * index, relationship and subtype in the current project's entity store. Entry points such as
 * copyClassifier, copyUseCase, copySubsystem, copyPackage and copyEntity fan out to finer copy
 * methods. Each of these builds a new element through a Simple* wrapper, copies its attributes,
 * and usually calls copyElementDetails for definition, stereotypes, constraints and tagged values.
 * Every step records its work in shared maps (copyOrigins, copyMap, reverseCopies, substitutes,
 * originals, successors) that later steps read to point references at copies, so ER attributes
 * must be copied before the indexes, relationships and subtypes that refer to them. Connector work
 * is handed to a lazily created ConnectorSynchronizer that is given this instance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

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
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtensionPoint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateBinding;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateSignature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementCopier {
    /**
     * Store in which every new element is created; the constructor sets it from the current
     * project, and setEntityStore can replace it only with a non-null store.
     */
    protected EntityStore entityStore;

    /**
     * Created on first use by getCopier and given this instance; the public connector methods
     * below all delegate to it.
     */
    private ConnectorSynchronizer copier;

    /**
     * Maps an original element to the element that replaces it in the copy. createAssociationClass
     * fills it (original association class to new class), and the ER code reads it to re-point
     * subtype supertypes and relationship ends at replacements.
     */
    private Map substitutes;

    /**
     * Reverse of substitutes: maps a newly created association class back to its non-transient
     * original, so copyClassifier and copyTemplateSignature read features and signatures from that
     * original rather than from a partly built copy.
     */
    private Map originals;

    private Map deferred;

    private Map pending;

    /**
     * Original-to-copy lookups. Operations, attributes and template parameters are stored in both
     * directions, so for those a lookup works with either side as the key.
     */
    protected Map copyMap;

    /**
     * Copy-to-original lookups for ports, associations, association ends, association classes and
     * attributes.
     */
    protected Map reverseCopies;

    /**
     * Central record of what was copied, and its direction depends on the kind: ER attributes are
     * keyed by the original with the copy as value, while the other kinds are keyed by the copy
     * with the original as value. Code that reads it has to test the types of both key and value,
     * as the fix methods below do.
     */
    protected Map copyOrigins;

    /**
     * Maps the recorded original of an element that was itself a copy to the newest copy made from
     * it, so a chain original -> copy1 -> copy2 resolves from original to copy2.
     */
    private Map successors;

    /**
     * Element whose contents count as part of the copy; isInScope tests against it, and while it
     * is null no element is in scope.
     */
    private UModelElement scopeElement;

    /**
     * A null argument is ignored, so the store set by the constructor stays in place.
     */
    public void setEntityStore(EntityStore store) {
        if (store != null) {
            entityStore = store;
        }
    }

    private ConnectorSynchronizer getCopier() {
        if (copier == null) {
            copier = new ConnectorSynchronizer(this);
        }
        return copier;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    /**
     * While the synchronizer is enabled, copyConnectors returns at once and leaves connectors to
     * the synchronizer.
     */
    public void copyElements(boolean flag) {
        getCopier().setEnabled(flag);
    }

    public void clearCopies() {
        getCopier().resolveAll();
    }

    public void flushCopies() {
        getCopier().finalizeConnectors();
    }

    public void copyAll(Collection collection) throws IllegalModelTypeException {
        getCopier().retargetPresentations(collection);
    }

    /**
     * Returns whatever counterpart the synchronizer finds for the given connector.
     */
    public UConnector copyConnector(UConnector connector) {
        return getCopier().findCounterpart(connector);
    }

    /**
     * Reads the store from the current project, so a project must be open when an instance is
     * built; all bookkeeping maps start empty.
     */
    public ElementCopier() {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        substitutes = new HashMap();
        originals = new HashMap();
        deferred = new HashMap();
        pending = new HashMap();
        copyMap = new HashMap();
        reverseCopies = new HashMap();
        copyOrigins = new HashMap();
        successors = new HashMap();
    }

    /**
     * Extension point for subclasses: every generalization is accepted here, and an override can
     * return false to skip one.
     */
    public boolean shouldCopyGeneralization(UGeneralization generalization) {
        return true;
    }

    /**
     * Gives the target a new generalization to the same supertype as each accepted source
     * generalization; the supertype itself is not mapped to a copy. When the source generalization
     * is a recorded copy, its original is first mapped to the new one in successors, then the new
     * one is recorded against the generalization it was made from.
     */
    public void copyGeneralizations(UGeneralizableElement source,
            UGeneralizableElement target) {
        List generalizations = source.getGeneralizations();
        for (int i = 0; i < generalizations.size(); i++) {
            UGeneralization original = (UGeneralization) generalizations.get(
                    i);
            if (shouldCopyGeneralization(original)) {
                UGeneralizableElement uGeneralizableElement = original.getSupertype();
                UGeneralization uGeneralization = createGeneralization(
                        target, entityStore, uGeneralizableElement);
                uGeneralization.setName(original.getName());
                copyElementDetails(uGeneralization, original);
                if (copyOrigins.containsKey(original)) {
                    successors.put(copyOrigins.get(original), uGeneralization);
                }
                copyOrigins.put(uGeneralization, original);
            }
        }
    }

    /**
     * Creates an operation with the same name on the classifier, copies its attributes and
     * details, then adds one new parameter per source parameter, typed like its source and in
     * source order. The pair is stored in copyMap in both directions.
     */
    public void copyOperation(UClassifier classifier,
            UOperation uOperation) {
        UOperation target = new SimpleOperation(
                entityStore).createOperation(classifier, uOperation.getNameString());
        target.copyAttributes(uOperation);
        copyElementDetails(target, uOperation);
        for (Iterator iter = uOperation.getParameters().iterator(); iter
                .hasNext();) {
            UParameter uParameter = (UParameter) iter.next();
            UParameter parameter = new JSimpleParameter(entityStore).createParameter(target, uParameter.getType());
            parameter.copyAttributes(uParameter);
            copyElementDetails(parameter, uParameter);
        }
        copyMap.put(uOperation, target);
        copyMap.put(target, uOperation);
    }

    /**
     * Creates a port with the same type and name. The classifier is null when copyAssociationEnd
     * calls this for ports shown on an untyped part. Usages come through copyPortRelations and the
     * other dependencies through copyDependencies, before the port is recorded in copyOrigins,
     * copyMap and reverseCopies.
     */
    protected void copyPort(UClassifier classifier,
            UPort uPort) {
        UPort port = new SimplePort(entityStore)
                .createPort(classifier, uPort.getType(), uPort.getNameString());
        port.copyAttributes(uPort);
        copyElementDetails(port, uPort);
        copyPortRelations(uPort, port);
        copyDependencies(uPort, port);
        copyOrigins.put(port, uPort);
        copyMap.put(uPort, port);
        reverseCopies.put(port, uPort);
    }

    /**
     * Extension point: by default the relations copied for a port are only its usages.
     */
    protected void copyPortRelations(UPort uPort, UPort uPort1) {
        copyUsages(uPort, uPort1);
    }

    /**
     * For each extend accepted by shouldCopyExtend, creates a new extend between the same base and
     * the target use case, copying name and attributes and recording copy -> original. One
     * SimpleExtend wrapper builds all of them.
     */
    public void copyExtends(UUseCase useCase, UUseCase target) {
        List extend = useCase.getExtend();
        SimpleExtend simpleExtend = new SimpleExtend(entityStore);
        for (Iterator iter = extend.iterator(); iter.hasNext();) {
            UExtend uExtend = (UExtend) iter.next();
            if (!shouldCopyExtend(uExtend)) {
                continue;
            }
            UExtend newExtend = simpleExtend.createExtend(uExtend.getBase(), target);
            newExtend.setNameString(uExtend.getNameString());
            newExtend.copyAttributes(uExtend);
            copyOrigins.put(newExtend, uExtend);
        }
    }

    public boolean shouldCopyExtend(UExtend uExtend) {
        return true;
    }

    /**
     * Static and independent of the bookkeeping maps: copies definition text, adds stereotypes by
     * name, recreates each constraint on the target and copies tagged values. The target must
     * already exist, since constraints and tagged values are attached to it.
     */
    public static void copyElementDetails(UModelElement target,
            UModelElement source) {

        SimpleModelElement sTarget = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(
                target);
        sTarget.setDefinition(source.getDefinitionString());
        List stereotypes = source.getStereotypes();
        for (Iterator iter = stereotypes.iterator(); iter.hasNext();) {
            UStereotype stereotype = (UStereotype) iter.next();
            sTarget.addStereotype(stereotype.getNameString());
        }
        List constraints = source.getConstraints();
        for (Iterator iter = constraints.iterator(); iter.hasNext();) {
            UConstraint uConstraint = (UConstraint) iter.next();
            // The new constraint is created for the target through the wrapper of the source
            // constraint, then takes the source constraint's attributes.
            UConstraint constraint = ((SimpleConstraint) SimpleUmlUtil.getSimpleUml(
                    uConstraint)).createConstraint(target);
            constraint.copyAttributes(uConstraint);
            // On an operation, a constraint's name prefix decides its role: a name starting
            // PRECONDITION: adds it as a precondition, POSTCONDITION: as a postcondition and
            // BODYCONDITION: as the body condition. Any other name leaves it a plain constraint;
            // for example PRECONDITION:x>0 becomes a precondition of the copy.
            if (target instanceof UOperation) {
                if (uConstraint.getNameString().startsWith(
                        "PRECONDITION:")) {
                    ((UOperation) target).addPreCondition(constraint);
                } else if (uConstraint.getNameString().startsWith(
                        "POSTCONDITION:")) {
                    ((UOperation) target).addPostCondition(constraint);
                } else if (uConstraint.getNameString().startsWith(
                        "BODYCONDITION:")) {
                    ((UOperation) target).setBodyCondition(constraint);
                }
            }
        }
        List taggedValues = source.getTaggedValue();
        for (Iterator iter = taggedValues.iterator(); iter.hasNext();) {
            UTaggedValue old = (UTaggedValue) iter.next();
            String tag = old.getTag().getName();
            String value = old.getValue().getBody();

            SimpleTaggedValue sTv = (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(
                    old);
            // When the target already has a value for the tag, that value is overwritten rather
            // than a second tagged value added. The hyperlink tag is the exception and always gets
            // a new tagged value even when one exists. Otherwise a tagged value is created on the
            // target through the wrapper of the old one and then given the tag and value.
            if (!tag.equals("jude.hyperlink")
                    && sTarget.getTaggedValue(tag) != null) {

                sTarget.setTaggedValue(tag, value);
            } else {
                sTv.createTaggedValue(target);
                sTv.setTag(tag);
                sTv.setValue(value);
            }
        }
    }

    /**
     * Note the argument order: the wrapper receives the parent first, then the child.
     */
    private UGeneralization createGeneralization(
            UGeneralizableElement child,
            EntityStore store,
            UGeneralizableElement parent) {
        SimpleGeneralization generalization = new SimpleGeneralization(
                store);
        return generalization.createGeneralization(
                parent, child);
    }

    /**
     * Recreates each association the source takes part in, with the target copy in place of the
     * source. associationList stops an association reached through several ends, such as a self
     * association with two, from being copied twice. Only binary associations are copied, and none
     * with a subsystem at either end.
     */
    public void copyAssociations(UClassifier source,
            UClassifier target, boolean isInline) {
        List sourceEnds = source.getAssociationEnds();
        List associationList = new ArrayList();
        for (int cnt = 0; cnt < sourceEnds.size(); cnt++) {
            UAssociation association = ((UAssociationEnd) sourceEnds.get(cnt)).getAssociation();
            if (!associationList.contains(association)) {
                associationList.add(association);
                List connections = association.getConnections();
                UAssociation newAssociation = null;
                if (connections.size() == 2) {
                    UClassifier type1 = ((UAssociationEnd) connections.get(0)).getType();
                    UClassifier type2 = ((UAssociationEnd) connections.get(1)).getType();
                    if (shouldCopyAssociation(association)
                            && !(type1 instanceof USubsystem)
                            && !(type2 instanceof USubsystem)) {
                        // Self association: both ends of the copy go to the target. The ends are
                        // passed as (1, 0) because, when both classifiers match, the create
                        // methods copy their fourth argument onto end 0 and their third onto end
                        // 1, which keeps the original end order.
                        if (type1 == type2) {
                            if (association instanceof UAssociationClass) {
                                newAssociation = createAssociationClass(target, target, (UAssociationEnd) connections.get(1), (UAssociationEnd) connections.get(0), (UAssociationClass) association, isInline);
                            } else {
                                newAssociation = createAssociation(target, target, (UAssociationEnd) connections.get(1), (UAssociationEnd) connections.get(0));
                            }
                        } else {
                            // Otherwise the end not typed by the source names the other
                            // classifier, which stays as it is, while the source's side becomes
                            // the target. Example: for an association A-B copied from A to A2, end
                            // 0 is A, so createAssociation(A2, B, end1, end0) runs and gives a new
                            // association A2-B with ends in the same order.
                            UAssociationEnd oppositeEnd = (UAssociationEnd) connections.get(0);
                            UAssociationEnd targetEnd = (UAssociationEnd) connections.get(1);
                            if (association instanceof UAssociationClass) {
                                if (oppositeEnd.getType() != source) {
                                    newAssociation = createAssociationClass(target, oppositeEnd.getType(), oppositeEnd, targetEnd, (UAssociationClass) association, isInline);
                                } else {
                                    newAssociation = createAssociationClass(target, targetEnd.getType(), targetEnd, oppositeEnd, (UAssociationClass) association, isInline);
                                }
                            } else {
                                if (oppositeEnd.getType() != source) {
                                    newAssociation = createAssociation(target, oppositeEnd.getType(), oppositeEnd, targetEnd);
                                } else {
                                    newAssociation = createAssociation(target, targetEnd.getType(), targetEnd, oppositeEnd);
                                }
                            }
                        }
                    }
                }
                // When the copied association was itself a copy, the new one is recorded against
                // that copy's original, so copyOrigins always points at the first original.
                if (newAssociation != null) {
                    copyElementDetails(newAssociation, association);
                    if (copyOrigins.containsKey(association)) {
                        copyOrigins.put(newAssociation, copyOrigins.get(
                                association));
                    } else {
                        copyOrigins.put(newAssociation, association);
                    }
                    // Ends are paired by index, which relies on the create methods keeping the
                    // original end order. For each end, usages, dependencies and connectors are
                    // copied from the end's recorded original if one exists, otherwise from the
                    // old end itself.
                    for (int cnt1 = 0; cnt1 < newAssociation.getConnections().size(); cnt1++) {
                        UAssociationEnd copyEnd = newAssociation.getConnection(
                                cnt1);
                        UAssociationEnd oldEnd = association.getConnection(
                                cnt1);
                        if (copyOrigins.containsKey(oldEnd)) {
                            copyOrigins.put(copyEnd, copyOrigins.get(oldEnd));
                            copyUsages((UModelElement) copyOrigins.get(oldEnd),
                                    copyEnd);
                            copyDependencies(
                                    (UModelElement) copyOrigins.get(oldEnd),
                                    copyEnd);
                            copyConnectors((UAssociationEnd) copyOrigins.get(
                                    oldEnd), copyEnd, isInline);
                        } else {
                            copyOrigins.put(copyEnd, oldEnd);
                            copyUsages(oldEnd, copyEnd);
                            copyDependencies(oldEnd, copyEnd);
                            copyConnectors(oldEnd, copyEnd, isInline);
                        }
                    }
                }
            }
        }
    }

    /**
     * Extension point for subclasses; every association is accepted here.
     */
    public boolean shouldCopyAssociation(UAssociation association) {
        return true;
    }

    /**
     * Mirrors copyAssociations for connectors reached through the source's connector ends,
     * comparing roles instead of types. Unlike copyAssociations, it does not go on to copy
     * connectors of the new ends.
     */
    public void copyConnectors(UConnectableElement source,
            UConnectableElement target, boolean isInline) {
        if (getCopier().isEnabled()) {
            return;
        }
        List sourceEnds = source.getConnectorEnds();
        List connectorList = new ArrayList();
        for (int cnt = 0; cnt < sourceEnds.size(); cnt++) {
            UAssociation association = ((UConnectorEnd) sourceEnds.get(cnt)).getAssociation();
            if (!connectorList.contains(association)) {
                connectorList.add(association);
                List connections = association.getConnections();
                UAssociation newAssociation = null;
                if (connections.size() == 2) {
                    // Both ends having the same role is the self-connector case; the ends are
                    // passed as (1, 0) so createConnector keeps their order.
                    if (((UConnectorEnd) connections.get(0)).getRole() == ((UConnectorEnd) connections.get(1)).getRole()) {
                        newAssociation = createConnector(target, target, (UConnectorEnd) connections.get(1), (UConnectorEnd) connections.get(0));
                    } else {
                        UConnectorEnd oppositeEnd = (UConnectorEnd) connections.get(0);
                        UConnectorEnd targetEnd = (UConnectorEnd) connections.get(1);
                        // Otherwise the end whose role is not the source gives the other role, and
                        // the target takes the source's place.
                        if (oppositeEnd.getRole() != source) {
                            newAssociation = createConnector(target, oppositeEnd.getRole(), oppositeEnd, targetEnd);
                        } else {
                            newAssociation = createConnector(target, targetEnd.getRole(), targetEnd, oppositeEnd);
                        }
                    }
                }
                // Bookkeeping matches copyAssociations: the connector and each of its ends are
                // recorded against the first original, and usages and dependencies are copied onto
                // the new ends.
                if (newAssociation != null) {
                    copyElementDetails(newAssociation, association);
                    if (copyOrigins.containsKey(association)) {
                        copyOrigins.put(newAssociation, copyOrigins.get(
                                association));
                    } else {
                        copyOrigins.put(newAssociation, association);
                    }
                    for (int cnt1 = 0; cnt1 < newAssociation.getConnections().size(); cnt1++) {
                        UAssociationEnd copyEnd = newAssociation.getConnection(
                                cnt1);
                        UAssociationEnd oldEnd = association.getConnection(
                                cnt1);
                        if (copyOrigins.containsKey(oldEnd)) {
                            copyOrigins.put(copyEnd, copyOrigins.get(oldEnd));
                            copyUsages((UModelElement) copyOrigins.get(oldEnd),
                                    copyEnd);
                            copyDependencies(
                                    (UModelElement) copyOrigins.get(oldEnd),
                                    copyEnd);
                        } else {
                            copyOrigins.put(copyEnd, oldEnd);
                            copyUsages(oldEnd, copyEnd);
                            copyDependencies(oldEnd,
                                    copyEnd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both roles are first mapped through the synchronizer's findCopyElement; if either has no
     * copy, no connector is made and the caller records nothing. The new connector is owned by the
     * namespace of end1, cast to a classifier, and is named after the old connector.
     */
    private UConnector createConnector(UConnectableElement source, UConnectableElement target, UConnectorEnd end1, UConnectorEnd end2) {
        source = getCopier().findCopyElement(source);
        target = getCopier().findCopyElement(target);
        if (source == null || target == null) {
            return null;
        }

        SimpleConnector simpleConnector = new SimpleConnector(
                entityStore);
        // Roles are computed from the original connector's ends, so the new connector has the same
        // number of ends in the same order.
        UConnectableElement[] roles = connectorRoles(end2.getAssociation(), source, target);

        UConnector association = simpleConnector.createConnector(
                (UClassifier) end1.getNamespace(), roles, new ArrayList());
        simpleConnector.setName(end1.getAssociation().getNameString());
        if (end1.getAssociation() instanceof UConnector) {
            UConnector oldConnector = end1.getAssociation();
            UAssociation oldBase = oldConnector.getBase();
            // The new connector is based on the copy of the old base (the registered copy, or one
            // made now). If no copy can be made, the base is left unset.
            UAssociation base = getCopier().cloneAssociation(oldBase);
            if (base != null) {
                simpleConnector.setBase(base);
            }
        }
        // With one role at both ends, roles cannot tell the ends apart, so end2 goes to end 0 and
        // end1 to end 1; otherwise the end whose role is target takes end1's properties and every
        // other end takes end2's.
        if (source == target) {
            copyAssociationEnd(end2, association.getConnection(0));
            copyAssociationEnd(end1, association.getConnection(1));
        } else {
            for (int i = 0; i < roles.length; i++) {
                if (roles[i] == target) {
                    copyAssociationEnd(end1, association.getConnection(i));
                } else {
                    copyAssociationEnd(end2, association.getConnection(i));
                }
            }
        }
        return association;
    }

    /**
     * Keeps each end's role when it equals target and puts source in every other position, one
     * entry per connection in the original order. Example: roles [p, q] with source p2 and target
     * q give [p2, q]; with target p2 as well, any role other than p2 becomes p2.
     */
    private UConnectableElement[] connectorRoles(UAssociation association, UConnectableElement source, UConnectableElement target) {
        List connections = association.getConnections();
        UConnectableElement[] roles = new UConnectableElement[connections.size()];
        for (int i = 0; i < connections.size(); i++) {
            roles[i] = ((UConnectorEnd) connections.get(i)).getRole();
            if (roles[i] != target) {
                roles[i] = source;
            }
        }
        return roles;
    }

    /**
     * Builds the new association over the classifier array, names it after the original and
     * records it in copyMap and reverseCopies before the ends are copied. When source and target
     * are the same classifier, types can't tell the ends apart, so targetEnd goes to end 0 and
     * oppositeEnd to end 1; otherwise the end at target's position gets oppositeEnd and every
     * other position gets targetEnd.
     */
    private UAssociation createAssociation(UClassifier source,
            UClassifier target, UAssociationEnd oppositeEnd,
            UAssociationEnd targetEnd) {
        SimpleAssociation simpleAssociation = new SimpleAssociation(
                entityStore);
        UAssociation structAssociation = targetEnd.getAssociation();
        UClassifier[] classifiers = associationTypes(structAssociation, source,
                target);
        UAssociation association = simpleAssociation.createAssociation(classifiers);
        simpleAssociation.setName(oppositeEnd.getAssociation().getNameString());
        copyMap.put(structAssociation, association);
        reverseCopies.put(association, structAssociation);
        if (source == target) {
            copyAssociationEnd(targetEnd, association.getConnection(0));
            copyAssociationEnd(oppositeEnd, association.getConnection(1));
        } else {
            for (int i = 0; i < classifiers.length; i++) {
                if (classifiers[i] == target) {
                    copyAssociationEnd(oppositeEnd, association.getConnection(
                            i));
                } else {
                    copyAssociationEnd(targetEnd, association.getConnection(i));
                }
            }
        }
        return association;
    }

    /**
     * Attributes are copied first because indexes, relationships and subtypes look up attribute
     * copies in copyOrigins; with another order, index attributes would be dropped, foreign keys
     * skipped and discriminators left on the originals.
     */
    public void copyEntity(EREntity entity,
            EREntity entity2) {
        ((SimpleEREntity) SimpleUmlUtil.getSimpleUml(
                entity2)).setDefinition(entity.getDefinitionString());
        copyEntityAttributes(entity, entity2);
        copyIndexes(entity, entity2);
        copyRelationships(entity, entity2);
        copySubtypes(entity, entity2);
    }

    /**
     * Each index is recreated on the target with the same name, uniqueness and key flag, over the
     * copies of its attributes.
     */
    protected void copyIndexes(EREntity source, EREntity target) {
        List indexes = source.getERIndexes();
        for (Iterator iter = indexes.iterator(); iter.hasNext();) {
            ERIndex index = (ERIndex) iter.next();

            new SimpleERIndex(entityStore).createERIndex(index.getNameString(),
                    target, index.isUnique(), index.isKey(),
                    mapAttributes(index.getERAttributes()));
        }
    }

    /**
     * Maps each original attribute to its copy through the original -> copy entries in
     * copyOrigins. Attributes with no copy are dropped, so an index over uncopied attributes ends
     * up with fewer attributes, or none.
     */
    private List mapAttributes(List attributes) {
        List result = new ArrayList();
        for (Iterator iter = attributes.iterator(); iter.hasNext();) {
            ERAttribute original = (ERAttribute) iter.next();

            ERAttribute mapped = (ERAttribute) copyOrigins.get(original);
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }

    /**
     * Works in two passes. The first creates every attribute copy and records original -> copy in
     * copyOrigins. An identified attribute can be one that comes later in the list, so those links
     * are set only in the second pass, once every copy of this entity exists.
     */
    protected void copyEntityAttributes(EREntity source, EREntity target) {
        List structuralFeatures = structuralFeaturesOf(source);

        List pending = new ArrayList();

        for (int i = 0; i < structuralFeatures.size(); i++) {
            ERAttribute attr = (ERAttribute) structuralFeatures.get(i);
            ERAttribute newAttribute = createAttributeCopy(target, attr);
            this.copyOrigins.put(attr, newAttribute);

            // A referenced primary key that has already been copied, earlier in this loop or with
            // another entity, is replaced by its copy; otherwise the copy keeps pointing at the
            // original key until fixReferencedPrimaryKeys repairs it.
            if (attr.getReferencedPrimaryKey() != null) {
                SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(
                        newAttribute);
                ERAttribute referencedPK = attr.getReferencedPrimaryKey();
                if (referencedPK != null
                        && this.copyOrigins.containsKey(referencedPK)) {
                    referencedPK = (ERAttribute) this.copyOrigins.get(
                            referencedPK);
                }
                sAttr.setReferencedPrimaryKey(referencedPK);

                // Only attributes that also reference a primary key are queued, because this check
                // sits inside that branch.
                if (attr.getIdentifiedAttribute() != null) {
                    pending.add(attr);
                }
            }
        }

        // If the identified attribute has no recorded copy, the lookup gives null and the new
        // attribute's identified attribute is set to null.
        for (Iterator iter = pending.iterator(); iter.hasNext();) {
            ERAttribute oldFK = (ERAttribute) iter.next();
            ERAttribute newFK = (ERAttribute) this.copyOrigins.get(oldFK);

            ERAttribute oldReference = oldFK.getIdentifiedAttribute();

            ERAttribute newReference = (ERAttribute) this.copyOrigins.get(
                    oldReference);

            SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(
                    newFK);
            sAttr.setIdentifiedAttribute(newReference);
        }
    }

    /**
     * Extension point that lets a subclass choose which attributes copyEntityAttributes copies; by
     * default all structural features.
     */
    protected List structuralFeaturesOf(EREntity entity) {
        return entity.getStructuralFeatures();
    }

    /**
     * Extension point for subclasses; every subtype relationship is accepted here.
     */
    public boolean shouldCopySubtype(ERSubtypeRelationship subtype) {
        return true;
    }

    /**
     * For each accepted subtype relationship, creates one from the supertype, or its substitute
     * when that is an entity, to entity2, copies the name and maps the discriminator to its copy
     * when one is recorded. Each is recorded as copy -> original, the direction
     * fixDiscriminatorAttributes expects.
     */
    public void copySubtypes(EREntity entity,
            EREntity entity2) {
        List generalizations = entity.getGeneralizations();
        for (int i = 0; i < generalizations.size(); i++) {
            ERSubtypeRelationship original = (ERSubtypeRelationship) generalizations.get(
                    i);
            if (shouldCopySubtype(original)) {
                EREntity uGeneralizableElement = original.getSupertype();
                if (substitutes.get(uGeneralizableElement) instanceof EREntity) {
                    uGeneralizableElement = (EREntity) substitutes.get(
                            uGeneralizableElement);
                }

                SimpleERSubtypeRelationship simpleRel = new SimpleERSubtypeRelationship(
                        entityStore);
                ERSubtypeRelationship uGeneralization = simpleRel.createERSubtypeRelationship(uGeneralizableElement, entity2);
                uGeneralization.setName(original.getName());

                ERAttribute discriminator = original.getDiscriminatorAttribute();
                if (discriminator != null) {
                    if ((this.copyOrigins.get(discriminator)) instanceof ERAttribute) {
                        discriminator = (ERAttribute) this.copyOrigins.get(
                                discriminator);
                    }
                }
                simpleRel.setDiscriminatorAttribute(discriminator);

                // Only subtype foreign keys that were copied and whose copy belongs to entity2 get
                // the new relationship as their inverse; copies owned by other entities are left
                // alone.
                for (Iterator iter = original.getSubTypeFKs().iterator();
                        iter.hasNext();) {
                    ERAttribute original1 = (ERAttribute) iter.next();

                    if (!this.copyOrigins.containsKey(original1)) {
                        continue;
                    }
                    ERAttribute copy = (ERAttribute) this.copyOrigins.get(
                            original1);

                    if (copy.getOwner() != entity2) {
                        continue;
                    }
                    ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(
                            copy)).setSubTypeForeignKeyInv(
                            uGeneralization);
                }

                copyOrigins.put(uGeneralization, original);
                copyElementDetails(uGeneralization, original);
            }
        }
    }

    public void setScopeElement(UModelElement scope) {
        this.scopeElement = scope;
    }

    /**
     * Repairs copies that still point at an original primary key. Only entries whose key and value
     * are both ER attributes count, which are the original -> copy pairs from
     * copyEntityAttributes. Example: foreign key f references key p, and f was copied to f2 before
     * p had a copy, so f2 still references p; once p2 exists, f2 is pointed at p2.
     */
    public void fixReferencedPrimaryKeys() {
        for (Iterator iter = this.copyOrigins.entrySet().iterator();
                iter.hasNext();) {
            Object next = iter.next();
            if (!(next instanceof Map.Entry)) {
                continue;
            }
            Map.Entry entry = (Map.Entry) next;

            if (!(entry.getKey() instanceof ERAttribute)) {
                continue;
            }
            ERAttribute origSource = (ERAttribute) entry.getKey();

            if (!(entry.getValue() instanceof ERAttribute)) {
                continue;
            }
            ERAttribute copySource = (ERAttribute) entry.getValue();

            ERAttribute origTarget = origSource.getReferencedPrimaryKey();

            // Skipped when the original references nothing or the referenced key was never copied,
            // so the copy keeps its current reference.
            if (origTarget == null
                    || !(this.copyOrigins.get(origTarget) instanceof ERAttribute)) {
                continue;
            }
            ERAttribute copyTarget = (ERAttribute) this.copyOrigins.get(
                    origTarget);

            if (copySource.getReferencedPrimaryKey() == copyTarget) {
                continue;
            }
            // The reference is changed through the attribute's wrapper; if that wrapper is not an
            // ER attribute wrapper, the entry is left as is.
            Object targetElem = SimpleUmlUtil.getSimpleUml(
                    copySource);
            if (targetElem instanceof SimpleERAttribute) {
                ((SimpleERAttribute) targetElem).setReferencedPrimaryKey(
                        copyTarget);
            }
        }
    }

    /**
     * Same repair for subtype relationships, read from their copy -> original entries. Example:
     * relationship r with discriminator d was copied to r2 before d had a copy, so r2 still names
     * d; once d2 is recorded, r2's discriminator becomes d2.
     */
    public void fixDiscriminatorAttributes() {
        for (Iterator iter = this.copyOrigins.entrySet().iterator();
                iter.hasNext();) {
            Object next = iter.next();
            if (!(next instanceof Map.Entry)) {
                continue;
            }
            Map.Entry entry = (Map.Entry) next;

            // Subtype relationships are stored as copy -> original
            if (!(entry.getKey() instanceof ERSubtypeRelationship)) {
                continue;
            }
            ERSubtypeRelationship copyRel = (ERSubtypeRelationship) entry.getKey();

            if (!(entry.getValue() instanceof ERSubtypeRelationship)) {
                continue;
            }
            ERSubtypeRelationship origRel = (ERSubtypeRelationship) entry.getValue();

            ERAttribute origTarget = origRel.getDiscriminatorAttribute();

            if (origTarget == null
                    || !(this.copyOrigins.get(origTarget) instanceof ERAttribute)) {
                continue;
            }
            ERAttribute copyTarget = (ERAttribute) this.copyOrigins.get(
                    origTarget);

            if (copyRel.getDiscriminatorAttribute() == copyTarget) {
                continue;
            }
            Object targetElem = SimpleUmlUtil.getSimpleUml(
                    copyRel);
            if (targetElem instanceof SimpleERSubtypeRelationship) {
                ((SimpleERSubtypeRelationship) targetElem).setDiscriminatorAttribute(
                        copyTarget);
            }
        }
    }

    /**
     * An element is in scope when it is the scope element or, when the scope is a namespace, lies
     * anywhere inside it; a null scope or null element is never in scope.
     */
    private boolean isInScope(UModelElement element) {
        if (scopeElement == null || element == null) {
            return false;
        }
        if (element == scopeElement) {
            return true;
        }
        if (scopeElement instanceof UNamespace) {
            return element.getAllNamespaces().contains(scopeElement);
        }
        return false;
    }

    /**
     * An entity counts as external only when it is non-null, is not the entity being copied, has
     * no substitute and is not in scope.
     */
    private boolean isExternalEntity(EREntity entity,
            EREntity sourceEntity) {
        if (entity == null) {
            return false;
        }
        if (entity == sourceEntity) {
            return false;
        }
        if (substitutes.containsKey(entity)) {
            return false;
        }
        if (isInScope(entity)) {
            return false;
        }
        return true;
    }

    /**
     * Linear search of copyOrigins for a relationship copy whose recorded original is the given
     * one, returning the first match in hash map order, or null. Its cost grows with the number of
     * recorded copies.
     */
    private ERRelationship findCopyOf(ERRelationship original) {
        for (Iterator iter = this.copyOrigins.entrySet().iterator();
                iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() == original
                    && entry.getKey() instanceof ERRelationship) {
                return (ERRelationship) entry.getKey();
            }
        }

        return null;
    }

    /**
     * Re-types each end of an already made copy to the substitute of the original end's entity, or
     * to that entity when it has none. Ends are paired by index, and only ends whose type differs
     * are changed.
     */
    private void updateRelationshipEnds(ERRelationship copy, ERRelationship original) {
        List connections = original.getConnections();
        for (int i = 0; i < connections.size(); i++) {
            EREntity targetEntity = (EREntity) ((ERRelationshipEnd) connections.get(i)).getType();
            EREntity oppositeEntity = targetEntity;
            if (substitutes.containsKey(targetEntity)) {
                oppositeEntity = (EREntity) substitutes.get(targetEntity);
            }
            ERRelationshipEnd existing = (ERRelationshipEnd) copy.getConnection(
                    i);
            if (existing.getType() != oppositeEntity) {
                ((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(
                        existing)).setType(oppositeEntity);
            }
        }
    }

    /**
     * Builds a new ER relationship between the source copy and the other entity, named after the
     * original and with the same identifying flag, then copies end properties across.
     */
    private ERRelationship createRelationship(EREntity source,
            EREntity target, ERRelationshipEnd end1,
            ERRelationshipEnd end2, boolean isInline, EREntity entity3) {
        SimpleERRelationship simpleRel = new SimpleERRelationship(
                entityStore);

        ERRelationship association = (ERRelationship) end2.getAssociation();

        List connections = association.getConnections();

        // Every end not typed by target becomes source, and an end typed by target takes target's
        // substitute when it has one. Example: relationship E-F copied from E to E2 with target F
        // gives [E2, F], or [E2, F2] when F has the substitute F2.
        EREntity[] types = new EREntity[connections.size()];
        for (int i = 0; i < connections.size(); i++) {
            types[i] = (EREntity) ((ERRelationshipEnd) connections.get(i)).getType();
            if (types[i] != target) {
                types[i] = source;
            } else if (substitutes.containsKey(
                    target)) {
                types[i] = (EREntity) substitutes.get(target);
            }
        }

        ERRelationship rel = simpleRel.createERRelationship(types);
        simpleRel.setName(end1.getAssociation().getNameString());
        rel.setIdentifying(association.isIdentifying());

        // For a self relationship the end identical to end1 receives end1's properties; otherwise
        // the end typed by target does, and every other end gets end2's.
        for (int i = 0; i < connections.size(); i++) {
            if (source == target ? connections.get(i) == end1
                    : ((ERRelationshipEnd) connections.get(i)).getType() == target) {
                copyAssociationEnd(end1, rel.getConnection(i));
            } else {
                copyAssociationEnd(end2, rel.getConnection(i));
            }
        }

        // Only for the call made with isInline true: when the original's child is an external
        // entity, the child is set again on the wrapper from the new relationship's child.
        if (isInline) {
            if (isExternalEntity(association.getChild(), entity3)) {
                simpleRel.setChild(rel.getChild());
            }
        }
        return rel;
    }

    /**
     * Creates the attribute on the entity with the same name and type, copies its attributes, lets
     * the wrapper adjust domain-related values from the original, and copies details.
     */
    private ERAttribute createAttributeCopy(EREntity entity,
            ERAttribute attribute) {
        SimpleERAttribute simpleAttr = new SimpleERAttribute(
                entityStore);

        ERAttribute newAttribute = simpleAttr.createERAttribute(entity,
                attribute.getNameString(), attribute.getType());
        newAttribute.copyAttributes(attribute);
        simpleAttr.adjustDomainRelatedValue(attribute, newAttribute);
        copyElementDetails(newAttribute, attribute);
        return newAttribute;
    }

    /**
     * Extension point for subclasses; every relationship is accepted here.
     */
    public boolean shouldCopyRelationship(ERRelationship relationship) {
        return true;
    }

    /**
     * For each relationship of the source entity, either reuses a copy already made while copying
     * the entity at its other end and re-types its ends, or builds a new one for a binary
     * relationship. associationList keeps a relationship reached through two ends from being
     * handled twice.
     */
    public void copyRelationships(EREntity source,
            EREntity target) {
        List sourceEnds = source.getAssociationEnds();
        List associationList = new ArrayList();
        for (int cnt = 0; cnt < sourceEnds.size(); cnt++) {
            ERRelationship association = (ERRelationship) ((ERRelationshipEnd) sourceEnds.get(
                    cnt)).getAssociation();

            if (!shouldCopyRelationship(association)
                    || associationList.contains(association)) {
                continue;
            }
            associationList.add(association);
            List connections = association.getConnections();
            ERRelationship newAssociation = null;
            ERRelationship existing = this.findCopyOf(association);
            if (existing == null) {
                if (connections.size() == 2) {
                    ERRelationshipEnd end1 = (ERRelationshipEnd) connections.get(
                            0);
                    ERRelationshipEnd end2 = (ERRelationshipEnd) connections.get(
                            1);

                    // A self relationship is copied onto the target at both ends. isInline is true
                    // only in the branch where the source entity is at end 0.
                    if (end1.getType() == end2.getType()) {
                        newAssociation = createRelationship(target, target, end1, end2, false, source);
                    } else {
                        if (end1.getType() != source) {
                            newAssociation = createRelationship(target, (EREntity) end1.getType(), end1, end2, false, source);
                        } else {
                            newAssociation = createRelationship(target, (EREntity) end2.getType(), end2, end1, true, source);
                        }
                    }
                }
            } else {
                newAssociation = existing;
                this.updateRelationshipEnds(existing, association);
            }
            // Only a newly built copy is recorded and given details, so a reused copy is not
            // recorded twice.
            if (newAssociation != null) {
                if (existing == null) {
                    copyOrigins.put(newAssociation, association);
                    copyElementDetails(newAssociation, association);
                }
                // Foreign keys of the original whose copies belong to the target are pointed at
                // the new or reused relationship; uncopied keys and copies owned by other entities
                // are skipped.
                List fks = association.getFKs();

                for (Iterator iter = fks.iterator(); iter.hasNext();) {
                    ERAttribute originalFK = (ERAttribute) iter.next();
                    if (!(this.copyOrigins.containsKey(originalFK))) {
                        continue;
                    }
                    ERAttribute copyFK = (ERAttribute) this.copyOrigins.get(
                            originalFK);

                    if (copyFK.getOwner() != target) {
                        continue;
                    }
                    ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(
                            copyFK)).setReferencedRelationship(newAssociation);
                }
            }
        }
    }

    /**
     * Same rule as connectorRoles, for classifiers: ends typed by target keep their type and every
     * other end becomes source, in original order.
     */
    private UClassifier[] associationTypes(UAssociation association,
            UClassifier source, UClassifier target) {
        List connections = association.getConnections();
        UClassifier[] classifiers = new UClassifier[connections.size()];
        for (int i = 0; i < connections.size(); i++) {
            classifiers[i] = ((UAssociationEnd) connections.get(i)).getType();
            if (classifiers[i] != target) {
                classifiers[i] = source;
            }
        }
        return classifiers;
    }

    /**
     * Copies each end property and details, records the pair in copyMap and reverseCopies, copies
     * the ports shown on an untyped end's part, with no owning classifier, and then the
     * qualifiers.
     */
    public void copyAssociationEnd(UAssociationEnd source,
            UAssociationEnd target) {
        target.setAggregation(source.getAggregation());
        target.setNameString(source.getNameString());
        target.setMultiplicity(source.getMultiplicity());
        target.setChangeable(source.getChangeable());
        target.setNavigableType(source.getNavigableType());
        target.setTargetScope(source.getTargetScope());
        target.setInitialValue(source.getInitialValue());
        target.setVisibility(source.getVisibility());

        copyElementDetails(target, source);

        copyMap.put(source, target);
        reverseCopies.put(target, source);

        for (Iterator iter = collectPorts(source).iterator(); iter.hasNext();) {
            UPort uPort = (UPort) iter.next();
            copyPort(null, uPort);
        }

        copyQualifiers(source, target);
    }

    /**
     * Qualifiers that are not attributes are skipped. Each new qualifier is created with the same
     * type and name but no owner, takes the old one's attributes and details, and is then attached
     * to the target end through a new wrapper.
     */
    private void copyQualifiers(UAssociationEnd source,
            UAssociationEnd target) {
        for (Object next : source.getQualifiers()) {
            if (!(next instanceof UAttribute)) {
                continue;
            }
            UAttribute qual = (UAttribute) next;

            SimpleAttribute simpleAttr = new SimpleAttribute(
                    entityStore);
            UAttribute newQual = simpleAttr.createAttribute(
                    qual.getType(), qual.getNameString());
            newQual.copyAttributes(qual);
            copyElementDetails(newQual, qual);

            SimpleAssociationEnd simpleEnd = new SimpleAssociationEnd(
                    entityStore, target);
            simpleEnd.addQualifier(newQual);
        }
    }

    /**
     * Collects ports only for an end whose type is undefined: walks the end's part presentations
     * and takes the model of every port presentation among their clients. A set removes
     * duplicates; for a typed end the result is empty.
     */
    private Collection collectPorts(UAssociationEnd source) {
        Collection ports = new HashSet();

        if (((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(
                source)).isTypeUndefined()) {

            for (Iterator iter = source.getPresentations().iterator();
                    iter.hasNext();) {
                Object next = iter.next();
                if (!(next instanceof IPartPresentation)) {
                    continue;
                }
                IPartPresentation part = (IPartPresentation) next;
                for (Iterator iter2 = part.getClients().iterator();
                        iter2.hasNext();) {
                    Object next2 = iter2.next();
                    if (!(next2 instanceof IPortPresentation)) {
                        continue;
                    }
                    IPortPresentation port = (IPortPresentation) next2;
                    ports.add((UPort) port.getModel());
                }
            }
        }

        return ports;
    }

    /**
     * Creates an association class between source and target, always in that order, gives it a
     * name from uniqueName and the original's namespace, copies the class side with
     * copyClassifier, then copies end1 onto end 1 and end2 onto end 0.
     */
    private UAssociation createAssociationClass(UClassifier source, UClassifier target, UAssociationEnd end1, UAssociationEnd end2, UAssociationClass assocClass, boolean isInline) {
        SimpleAssociationClass simpleAssociation1 = new SimpleAssociationClass(
                entityStore);

        UClassifier[] classifiers = new UClassifier[2];
        classifiers[0] = source;
        classifiers[1] = target;

        UAssociationClass classFeature = simpleAssociation1.createAssociationClass(classifiers);
        classFeature.setNameString(uniqueName(assocClass, isInline));
        simpleAssociation1.setNamespace(assocClass.getNamespace(), classFeature);

        copyClassifier(assocClass, classFeature, isInline);

        copyAssociationEnd(end1, classFeature.getConnection(1));
        copyAssociationEnd(end2, classFeature.getConnection(0));

        // When the association class being copied is itself a copy, its original is mapped to the
        // new class in successors.
        if (originals.containsKey(assocClass)) {
            successors.put(originals.get(assocClass), classFeature);
        }

        // The maps are keyed by the non-transient original, so substitutes, originals, copyMap and
        // reverseCopies refer back to the first original, not to an intermediate copy.
        Object nonTransientSource = originals.containsKey(assocClass) ? originals.get(
                assocClass) : assocClass;
        substitutes.put(nonTransientSource, classFeature);
        originals.put(classFeature, nonTransientSource);
        copyMap.put(nonTransientSource, classFeature);
        reverseCopies.put(classFeature, nonTransientSource);
        return classFeature;
    }

    /**
     * For inline copies, apart from anonymous bound classes, tries up to 100 names of the form
     * name_N, using and advancing the shared counter on CloneModelFromPrjCommand at each try, and
     * returns the first name the namespace does not yet own. Example: Order with the counter at 5
     * gives Order_5, or Order_6 if Order_5 exists. Otherwise, or after 100 failures, the original
     * name is kept.
     */
    private String uniqueName(UModelElement element, boolean isInline) {
        if (isInline && (!(element instanceof UClassifier) || !ClassifierUtil.isAnonymousBoundClass((UClassifier) element))) {
            UNamespace namespace = element.getNamespace();
            for (int i = 0; i < 100; i++) {
                String name = String.format("%s_%d", element.getNameString(),
                        CloneModelFromPrjCommand.cloneNameCounter++);
                if (namespace.getOwnedElements(
                        new UName(name)).isEmpty()) {
                    return name;
                }
            }
        }
        return element.getNameString();
    }

    /**
     * Copies features, ports, visibility and flags, dependencies, generalizations, usages,
     * associations, template signature and bindings from source to target. Attributes, operations
     * and ports are read from the original when source is a recorded copy, while the rest is read
     * from source itself.
     */
    public void copyClassifier(UClassifier source, UClassifier target, boolean isInline) {
        UClassifier search = originals.containsKey(source) ? (UClassifier) originals.get(
                source) : source;

        List structuralFeatures = search.getStructuralFeatures();
        for (int i = 0; i < structuralFeatures.size(); i++) {
            UAttribute attribute = (UAttribute) structuralFeatures.get(i);
            copyAttribute(target, entityStore, attribute);
        }
        List behavioralFeatures = search.getBehavioralFeatures();
        for (int i = 0; i < behavioralFeatures.size(); i++) {
            copyOperation(target, (UOperation) behavioralFeatures.get(i));
        }

        List ports = search.getOwnedPorts();
        for (int i = 0; i < ports.size(); i++) {
            copyPort(target, (UPort) ports.get(i));
        }

        // Visibility is read and written through classifier wrappers built without a store.
        SimpleClassifier simpleClassifier = new SimpleClassifier(
                null, target);
        simpleClassifier.setVisibility(new SimpleClassifier(
                null, source).getVisibility());
        target.setAbstract(source.isAbstract());
        target.setActive(source.isActive());
        target.setLeaf(source.isLeaf());
        copyDependencies(source, target);

        copyGeneralizations(source, target);
        copyClientUsages(source, target);
        copyAssociations(source, target, isInline);

        copyTemplateSignature(source, target);

        this.copyTemplateBindings(source, target);
    }

    /**
     * Reads the signature from the original when source is a recorded copy; with no signature
     * nothing is created. Otherwise it builds a new signature on the target, copies each owned
     * parameter and records the pair in copyMap and copyOrigins.
     */
    protected void copyTemplateSignature(UClassifier source,
            UClassifier target) {
        UClassifier resolvedSource = this.originals.containsKey(source) ? (UClassifier) this.originals.get(
                source) : source;

        UTemplateSignature signature = resolvedSource.getOwnedTemplateSignature();
        if (signature == null) {
            return;
        }
        SimpleTemplateSignature simpleSignature = new SimpleTemplateSignature(
                this.entityStore);
        UTemplateSignature newSignature = simpleSignature.createTemplateSignature(
                target);

        Iterator iter = signature.getOwnedParameters().iterator();
        while (iter.hasNext()) {
            UTemplateParameter oldParam = (UTemplateParameter) iter.next();
            this.copyTemplateParameter(target, oldParam);
        }

        this.copyMap.put(signature, newSignature);
        this.copyOrigins.put(newSignature, signature);
    }

    /**
     * Creates a classifier template parameter on the owner with the same name and records it in
     * copyMap in both directions.
     */
    private void copyTemplateParameter(UClassifier owner,
            UTemplateParameter param) {
        SimpleClassifierTemplateParameter simpleParam = new SimpleClassifierTemplateParameter(
                this.entityStore);
        UTemplateParameter newParam = simpleParam.createTemplateParameter(
                owner, null, param.getNameString());

        // The type is set only when the parameter type differs from the element the parameter
        // owns; when they are the same, the new parameter keeps the element it got on creation.
        if (param.getOwnedParameteredElement() != param.getParameterType()) {
            simpleParam.setType(param.getParameterType());
        }
        // A default equal to the parameter's own element points at the new parameter's own
        // element; any other default is reused as is.
        if (param.getDefault() != null) {
            if (param.getDefault().equals(
                    param.getOwnedParameteredElement())) {
                simpleParam.setDefault(newParam.getOwnedParameteredElement());
            } else {
                simpleParam.setDefault(param.getDefault());
            }
        }

        newParam.copyAttributes(param);
        copyElementDetails(newParam, param);

        this.copyMap.put(param, newParam);
        this.copyMap.put(newParam, param);
    }

    /**
     * Bindings are read from source itself, not from its original; each accepted binding is
     * recreated on the target under the same name and recorded as copy -> original.
     */
    protected void copyTemplateBindings(UClassifier source,
            UClassifier target) {
        List bindings = source.getTemplateBinding();
        for (int i = 0; i < bindings.size(); i++) {
            UTemplateBinding original = (UTemplateBinding) bindings.get(i);

            if (!shouldCopyTemplateBinding(original)) {
                continue;
            }

            UTemplateBinding newBinding = this.createTemplateBinding(
                    target, original);
            newBinding.setName(original.getName());
            this.copyOrigins.put(newBinding, original);
        }
    }

    /**
     * Extension point for subclasses; every template binding is accepted here.
     */
    public boolean shouldCopyTemplateBinding(UTemplateBinding binding) {
        return true;
    }

    /**
     * The new binding ties source to the same template as the original's signature, with one
     * substitution per original substitution.
     */
    private UTemplateBinding createTemplateBinding(UClassifier source,
            UTemplateBinding original) {
        UTemplateSignature signature = original.getSignature();
        SimpleTemplateBinding simpleBinding = new SimpleTemplateBinding(
                this.entityStore);
        UTemplateBinding newBinding = simpleBinding.createTemplateBinding(
                source, (UClassifier) signature.getTemplate());

        Iterator iter = original.getParameterSubstition().iterator();
        while (iter.hasNext()) {
            UTemplateParameterSubstition oldSubst = (UTemplateParameterSubstition) iter.next();
            this.copyTemplateSubstition(newBinding, oldSubst);
        }

        return newBinding;
    }

    /**
     * Only the first actual of each substitution is kept; with a null or empty list the new
     * substitution gets null as its actual.
     */
    private void copyTemplateSubstition(UTemplateBinding newBinding,
            UTemplateParameterSubstition oldSubst) {
        UTemplateParameter formal = oldSubst.getFormal();
        List actualList = oldSubst.getActual();
        UParameterableElement actual = null;
        if (actualList != null && !actualList.isEmpty()) {
            actual = (UParameterableElement) actualList.get(0);
        }
        SimpleTemplateParameterSubstition simpleSubst = new SimpleTemplateParameterSubstition(
                this.entityStore);
        simpleSubst.createTemplateParameterSubstition(newBinding, formal,
                actual);
    }

    /**
     * Copies only the package flags, dependencies and generalizations; the package contents are
     * not copied here.
     */
    public void copyPackage(UPackage p, UPackage copy) {
        copy.setAbstract(p.isAbstract());
        copy.setLeaf(p.isLeaf());
        copy.setRoot(p.isRoot());
        copyDependencies(p, copy);
        copyGeneralizations(p, copy);
    }

    /**
     * Creates the attribute on the target with the same type and name, records the pair in copyMap
     * both ways, and records copy -> original in reverseCopies and copyOrigins.
     */
    protected void copyAttribute(UClassifier target, EntityStore store,
            UAttribute source) {
        UAttribute attr = new SimpleAttribute(
                store).createAttribute(target, source.getType(),
                source.getNameString());
        attr.copyAttributes(source);
        copyElementDetails(attr, source);
        copyMap.put(source, attr);
        copyMap.put(attr, source);
        this.reverseCopies.put(attr, source);
        this.copyOrigins.put(attr, source);
    }

    /**
     * A dependency is copied when it is visible or of a copyable kind, and when it is not already
     * the recorded original of some copy. The values scan makes each check linear in the number of
     * recorded copies.
     */
    public boolean shouldCopyDependency(UDependency relation) {
        if (!SimpleDependency.isHideDependency(relation)
                || ModelKindUtil.isCopyableDependency(relation)) {
            if (!this.copyOrigins.values().contains(relation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Usages are skipped on both sides, since copyUsages handles them. On the client side each
     * accepted dependency becomes one new dependency from the target per supplier.
     */
    public void copyDependencies(UModelElement source,
            UModelElement target) {
        List clients = source.getClientDependencys();
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i) instanceof UUsage) {
                continue;
            }
            UDependency original = (UDependency) clients.get(i);

            if (!shouldCopyDependency(original)) {
                continue;
            }
            List suppliers = original.getSupplier();
            for (int j = 0; j < suppliers.size(); j++) {
                UModelElement uModelElement = (UModelElement) suppliers.get(j);

                UDependency uDependency = createDependency(target, entityStore, uModelElement);
                uDependency.setName(original.getName());
                copyElementDetails(uDependency, original);

                // When the dependency being copied is itself a copy, its original is mapped to the
                // new one in successors.
                if (copyOrigins.containsKey(original)) {
                    successors.put(copyOrigins.get(original), uDependency);
                }

                copyOrigins.put(uDependency, original);
            }
        }

        // On the supplier side only copyable dependencies not already copied are recreated, one
        // from each of the original's clients to the target.
        List suppliers = source.getSupplierDependencys();
        for (int i = 0; i < suppliers.size(); i++) {
            if (suppliers.get(i) instanceof UUsage) {
                continue;
            }
            UDependency original = (UDependency) suppliers.get(i);
            if (!ModelKindUtil.isCopyableDependency(original)
                    || this.copyOrigins.values().contains(original)) {
                continue;
            }

            List originalClients = original.getClient();
            for (int j = 0; j < originalClients.size(); j++) {
                UModelElement uModelElement = (UModelElement) originalClients.get(
                        j);

                UDependency copy = createDependency(
                        uModelElement, this.entityStore, target);

                copy.setName(original.getName());

                copyElementDetails(copy, original);
                if (copyOrigins.containsKey(original)) {
                    successors.put(copyOrigins.get(original), copy);
                }

                copyOrigins.put(copy, original);
            }
        }
    }

    private UDependency createDependency(UModelElement parent, EntityStore store, UModelElement uDependency) {
        SimpleDependency dependency = new SimpleDependency(
                store);

        return dependency.createDependency(parent,
                uDependency);

    }

    /**
     * Copies extension points, dependencies, generalizations, associations, extends and includes,
     * in that order.
     */
    public void copyUseCase(UUseCase useCase, UUseCase target, boolean isInline) {
        List extensionPoints = useCase.getExtensionPoints();
        for (int i = 0; i < extensionPoints.size(); i++) {
            copyExtensionPoint(target, (UExtensionPoint) extensionPoints.get(
                    i));
        }
        copyDependencies(useCase, target);
        copyGeneralizations(useCase, target);
        copyAssociations(useCase, target, isInline);
        copyExtends(useCase, target);
        copyIncludes(useCase, target);
    }

    /**
     * Only the name and attributes are copied; details and bookkeeping entries are not recorded
     * for extension points.
     */
    protected void copyExtensionPoint(UUseCase useCase,
            UExtensionPoint extensionPoint) {
        UExtensionPoint newExt = new SimpleExtensionPoint(
                entityStore).createExtensionPoint(useCase,
                        extensionPoint.getNameString());
        newExt.copyAttributes(extensionPoint);
    }

    /**
     * Works on includes in which the source is the addition, recreating each accepted one with the
     * same base and the target, copying name and attributes and recording copy -> original.
     */
    protected void copyIncludes(UUseCase source, UUseCase target) {
        List addition = source.getAdditionInvs();
        SimpleInclude simpleInclude = new SimpleInclude(
                entityStore);
        for (Iterator iter = addition.iterator(); iter.hasNext();) {
            UInclude uInclude = (UInclude) iter.next();
            if (!shouldCopyInclude(uInclude)) {
                continue;
            }
            UInclude newInclude = simpleInclude.createInclude(uInclude.getBase(), target);
            newInclude.setNameString(uInclude.getNameString());
            newInclude.copyAttributes(uInclude);
            copyOrigins.put(newInclude, uInclude);
        }
    }

    /**
     * Extension point for subclasses; every include is accepted here.
     */
    public boolean shouldCopyInclude(UInclude include) {
        return true;
    }

    /**
     * Extension point: by default client usages of a classifier are its usages.
     */
    protected void copyClientUsages(UClassifier source,
            UClassifier target) {
        copyUsages(source, target);
    }

    /**
     * Extension point for subclasses; every usage is accepted here.
     */
    public boolean shouldCopyUsage(UUsage usage) {
        return true;
    }

    /**
     * For each usage of the source that is accepted, creates one usage or realization from the
     * target per supplier, keeps the name and records copy -> original; details are not copied.
     */
    private void copyUsages(UModelElement source,
            UModelElement target) {
        List clients = source.getClientDependencys();
        for (int i = 0; i < clients.size(); i++) {
            if (!(clients.get(i) instanceof UUsage)) {
                continue;
            }
            UUsage original = (UUsage) clients.get(i);

            if (!shouldCopyUsage(original)) {
                continue;
            }

            List uList = original.getSupplier();
            for (int j = 0; j < uList.size(); j++) {
                UModelElement uModelElement = (UModelElement) uList.get(j);

                UUsage uDependency = createUsage(target, entityStore, uModelElement, original);

                uDependency.setName(original.getName());
                copyOrigins.put(uDependency, original);
            }
        }
    }

    /**
     * Copies only the instantiable flag, operations, associations and usages of the subsystem.
     */
    public void copySubsystem(USubsystem subsystem, USubsystem target, boolean isInline) {
        target.setInstantiable(subsystem.isInstantiable());
        List behavioralFeatures = subsystem.getBehavioralFeatures();
        for (int i = 0; i < behavioralFeatures.size(); i++) {
            copyOperation(target, (UOperation) behavioralFeatures.get(i));
        }

        copyAssociations(subsystem, target, isInline);

        copyClientUsages(subsystem, target);
    }

    /**
     * A dependency with the usage stereotype is recreated as a usage; any other is recreated as a
     * realization.
     */
    private UUsage createUsage(UModelElement parent, EntityStore store, UModelElement uDependency, UUsage original) {
        SimpleUsage simpleDependency = new SimpleUsage(
                store);
        if (StereotypeUtil.isUsage(original)) {
            return simpleDependency.createUsage(parent,
                    uDependency);
        } else {
            return simpleDependency.createRealization(parent, uDependency);
        }
    }

    /**
     * The getters return the live maps, so changes made by callers affect later copying.
     */
    public Map getOriginals() {
        return originals;
    }

    public Map getSubstitutes() {
        return substitutes;
    }

    public Map getPending() {
        return pending;
    }

    public Map getDeferred() {
        return deferred;
    }

    public Map getReverseCopies() {
        return reverseCopies;
    }

    public Map getCopyMap() {
        return copyMap;
    }

    public Map getCopyOrigins() {
        return copyOrigins;
    }

    public Map getSuccessors() {
        return successors;
    }

    // UAttributeコピー詳細を設定
    public static UAttribute cloneAttribute(String name, UClassifier parent, UAttribute element) {
        // Uses the current project's store rather than an instance store, so it works without an
        // ElementCopier and records nothing in the maps.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        UAttribute uAttribute = new SimpleAttribute(store).createAttribute(parent, element.getType(), name);
        uAttribute.copyAttributes(element);
        copyElementDetails(uAttribute, element);
        return uAttribute;
    }

    // UOperationコピー詳細を設定
    public static UOperation cloneOperation(String name, UClassifier parent, UOperation element) {
        // Same as copyOperation, but static, under the given name, and without copyMap entries.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        UOperation uOperation = new SimpleOperation(store).createOperation(parent, name);
        uOperation.copyAttributes(element);
        copyElementDetails(uOperation, element);
        for (Iterator it = element.getParameters().iterator(); it.hasNext();) {
            UParameter uparameter = (UParameter) it.next();
            UParameter parameter = new JSimpleParameter(store).createParameter(uOperation, uparameter.getType());
            parameter.copyAttributes(uparameter);
            copyElementDetails(parameter, uparameter);
        }
        return uOperation;
    }

    /**
     * Creates an ER attribute under the logical name on the parent, copying type, attributes, key
     * flags, not-null, default, default function and length or precision from the source
     * attribute.
     */
    public static ERAttribute cloneERAttribute(String logicalName, String physicalName,
            EREntity parent, ERAttribute element,
            boolean fk) {
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        SimpleERAttribute simpleAttr = new SimpleERAttribute(
                store);
        ERAttribute uer = simpleAttr.createERAttribute(parent, logicalName,
                element.getType());
        uer.copyAttributes(element);

        SimpleERAttribute elementSimpleAttr = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(
                element);

        // The physical name is applied only when the source's third alias is non-empty; otherwise
        // the value left by copyAttributes stays.
        if (!elementSimpleAttr.getAlias3().equals("")) {
            simpleAttr.setAlias3(physicalName);
        }

        simpleAttr.setPrimaryKey(element.isPrimaryKey());
        // Parsed as (not primary key and foreign key) or not fk. Example: a non-key foreign key
        // attribute with fk true clears the flag; a primary key with fk true keeps it; fk false
        // always clears it.
        if (!element.isPrimaryKey() && element.isForeignKey() || !fk) {
            simpleAttr.setForeignKey(false);
        }

        simpleAttr.setNotNull(element.isNotNull());

        simpleAttr.setDefault(elementSimpleAttr.getDefault());

        simpleAttr.setDefaultValueFunction(element.isDefaultValueFunction());

        simpleAttr.setLengthAndPrecision(elementSimpleAttr.getLengthAndPrecision());
        return uer;
    }
}
