package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;

import java.util.List;

/**
 * UML の Classifier.
 */
public interface UClassifier extends UNamespace, UGeneralizableElement, UTemplateableElement, UParameterableElement {
    /** active */
    boolean isActive();

    /** active を設定する */
    void setActive(boolean active);

    /** TypeInv の一覧 */
    List getTypeInv();

    /** TypeInv に加える */
    void addTypeInv(UModelElement element);

    /** TypeInv から除く */
    void removeTypeInv(UModelElement element);

    /** TypeInv を全て除く */
    void removeAllTypeInv();

    /** AssociationEnds の一覧 */
    List getAssociationEnds();

    /** AssociationEnds に加える */
    void addAssociationEnd(UAssociationEnd element);

    /** AssociationEnds から除く */
    void removeAssociationEnd(UAssociationEnd element);

    /** AssociationEnds を全て除く */
    void removeAllAssociationEnds();

    /** BaseInv の一覧 */
    List getBaseInv();

    /** BaseInv に加える */
    void addBaseInv(UClassifierRole element);

    /** BaseInv から除く */
    void removeBaseInv(UClassifierRole element);

    /** BaseInv を全て除く */
    void removeAllBaseInv();

    /** ClassifierInv の一覧 */
    List<UInstance> getClassifierInv();

    /** ClassifierInv に加える */
    void addClassifierInv(UInstance element);

    /** ClassifierInv から除く */
    void removeClassifierInv(UInstance element);

    /** ClassifierInv を全て除く */
    void removeAllClassifierInv();

    /** OwnedConnectors の一覧 */
    List getOwnedConnectors();

    /** OwnedConnectors に加える */
    void addOwnedConnector(UConnector element);

    /** OwnedConnectors から除く */
    void removeOwnedConnector(UConnector element);

    /** OwnedConnectors を全て除く */
    void removeAllOwnedConnectors();

    /** OwnedPorts の一覧 */
    List getOwnedPorts();

    /** OwnedPorts に加える */
    void addOwnedPort(UPort element);

    /** OwnedPorts から除く */
    void removeOwnedPort(UPort element);

    /** OwnedPorts を全て除く */
    void removeAllOwnedPorts();

    /** StructuralFeatures の一覧 */
    List getStructuralFeatures();

    /** StructuralFeatures に加える */
    void addStructuralFeature(UStructuralFeature element);

    /** StructuralFeatures から除く */
    void removeStructuralFeature(UStructuralFeature element);

    /** StructuralFeatures を全て除く */
    void removeAllStructuralFeatures();

    /** BehavioralFeatures の一覧 */
    List getBehavioralFeatures();

    /** BehavioralFeatures に加える */
    void addBehavioralFeature(UBehavioralFeature element);

    /** BehavioralFeatures から除く */
    void removeBehavioralFeature(UBehavioralFeature element);

    /** BehavioralFeatures を全て除く */
    void removeAllBehavioralFeatures();

    /** RepresentedClassifierInv の一覧 */
    List getRepresentedClassifierInv();

    /** RepresentedClassifierInv に加える */
    void addRepresentedClassifierInv(UCollaboration element);

    /** RepresentedClassifierInv から除く */
    void removeRepresentedClassifierInv(UCollaboration element);

    /** RepresentedClassifierInv を全て除く */
    void removeAllRepresentedClassifierInv();

    /** structural then behavioral features */
    List getFeatures();

    /** 特徴を加え, その所有者をこの分類子にする */
    void addFeature(UFeature feature);

    /** 特徴を除き, その所有者を外す */
    void removeFeature(UFeature feature);
}
