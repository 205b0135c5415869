package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;

import java.util.List;

/**
 * UML の Classifier.
 */
public interface UClassifier extends UNamespace, UGeneralizableElement, UTemplateableElement, UParameterableElement {
    /** whether active */
    boolean isActive();

    /** sets whether active */
    void setActive(boolean active);

    /** the type inv (the list itself) */
    List getTypeInv();

    /** adds to the type inv */
    void addTypeInv(UModelElement element);

    /** removes from the type inv */
    void removeTypeInv(UModelElement element);

    /** removes all the type inv */
    void removeAllTypeInv();

    /** the association ends (the list itself) */
    List getAssociationEnds();

    /** adds to the association ends */
    void addAssociationEnd(UAssociationEnd element);

    /** removes from the association ends */
    void removeAssociationEnd(UAssociationEnd element);

    /** removes all the association ends */
    void removeAllAssociationEnds();

    /** the base inv (the list itself) */
    List getBaseInv();

    /** adds to the base inv */
    void addBaseInv(UClassifierRole element);

    /** removes from the base inv */
    void removeBaseInv(UClassifierRole element);

    /** removes all the base inv */
    void removeAllBaseInv();

    /** the classifier inv (the list itself) */
    List<UInstance> getClassifierInv();

    /** adds to the classifier inv */
    void addClassifierInv(UInstance element);

    /** removes from the classifier inv */
    void removeClassifierInv(UInstance element);

    /** removes all the classifier inv */
    void removeAllClassifierInv();

    /** the owned connectors (the list itself) */
    List getOwnedConnectors();

    /** adds to the owned connectors; the other end follows */
    void addOwnedConnector(UConnector element);

    /** removes from the owned connectors; the other end follows */
    void removeOwnedConnector(UConnector element);

    /** removes all the owned connectors */
    void removeAllOwnedConnectors();

    /** the owned ports (the list itself) */
    List getOwnedPorts();

    /** adds to the owned ports */
    void addOwnedPort(UPort element);

    /** removes from the owned ports */
    void removeOwnedPort(UPort element);

    /** removes all the owned ports */
    void removeAllOwnedPorts();

    /** the structural features (the list itself) */
    List getStructuralFeatures();

    /** adds to the structural features; the other end follows */
    void addStructuralFeature(UStructuralFeature element);

    /** removes from the structural features; the other end follows */
    void removeStructuralFeature(UStructuralFeature element);

    /** removes all the structural features */
    void removeAllStructuralFeatures();

    /** the behavioral features (the list itself) */
    List getBehavioralFeatures();

    /** adds to the behavioral features; the other end follows */
    void addBehavioralFeature(UBehavioralFeature element);

    /** removes from the behavioral features; the other end follows */
    void removeBehavioralFeature(UBehavioralFeature element);

    /** removes all the behavioral features */
    void removeAllBehavioralFeatures();

    /** the represented classifier inv (the list itself) */
    List getRepresentedClassifierInv();

    /** adds to the represented classifier inv */
    void addRepresentedClassifierInv(UCollaboration element);

    /** removes from the represented classifier inv */
    void removeRepresentedClassifierInv(UCollaboration element);

    /** removes all the represented classifier inv */
    void removeAllRepresentedClassifierInv();

    /** structural then behavioral features */
    List getFeatures();

    /** 特徴を加え, その所有者をこの分類子にする */
    void addFeature(UFeature feature);

    /** 特徴を除き, その所有者を外す */
    void removeFeature(UFeature feature);
}
