package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

/**
 * UML の ModelElement.
 */
public interface UModelElement extends UElement {
    /** 名前 */
    UName getName();

    /** 名前 を設定する */
    void setName(UName name);

    /** a name as a String; "" when unnamed */
    String getNameString();

    /** sets the name from a String */
    void setNameString(String name);

    /** owning namespace */
    UNamespace getNamespace();

    /** owning namespace を設定する */
    void setNamespace(UNamespace namespace);

    /** ownership that ties this element to its namespace */
    UElementOwnership getNamespaceOwnership();

    /** ownership that ties this element to its namespace を設定する */
    void setNamespaceOwnership(UElementOwnership namespaceOwnership);

    /** definition text */
    UUninterpreted getDefinition();

    /** definition text を設定する */
    void setDefinition(UUninterpreted definition);

    /** definition text; "" when none */
    String getDefinitionString();

    /** Stereotypes の一覧 */
    List getStereotypes();

    /** Stereotypes に加える */
    void addStereotype(UStereotype element);

    /** Stereotypes から除く */
    void removeStereotype(UStereotype element);

    /** Stereotypes を全て除く */
    void removeAllStereotypes();

    /** the first stereotype, or null */
    UStereotype getStereotype();

    /** stereotype names joined by ","; null when none */
    String getStereotypeString();

    /** whether a stereotype of this name is applied */
    boolean hasStereotype(String name);

    /** TaggedValue の一覧 */
    List getTaggedValue();

    /** TaggedValue に加える */
    void addTaggedValue(UTaggedValue element);

    /** TaggedValue から除く */
    void removeTaggedValue(UTaggedValue element);

    /** TaggedValue を全て除く */
    void removeAllTaggedValue();

    /** the tagged value with this tag, or null */
    UTaggedValue getTaggedValue(String tag);

    /** Presentations の一覧 */
    List getPresentations();

    /** Presentations に加える */
    void addPresentation(IUPresentation element);

    /** Presentations から除く */
    void removePresentation(IUPresentation element);

    /** Presentations を全て除く */
    void removeAllPresentations();

    /** Constraints の一覧 */
    List getConstraints();

    /** Constraints に加える */
    void addConstraint(UConstraint element);

    /** Constraints から除く */
    void removeConstraint(UConstraint element);

    /** Constraints を全て除く */
    void removeAllConstraints();

    /** ClientDependencys の一覧 */
    List getClientDependencys();

    /** ClientDependencys に加える */
    void addClientDependency(UDependency element);

    /** ClientDependencys から除く */
    void removeClientDependency(UDependency element);

    /** ClientDependencys を全て除く */
    void removeAllClientDependencys();

    /** SupplierDependencys の一覧 */
    List getSupplierDependencys();

    /** SupplierDependencys に加える */
    void addSupplierDependency(UDependency element);

    /** SupplierDependencys から除く */
    void removeSupplierDependency(UDependency element);

    /** SupplierDependencys を全て除く */
    void removeAllSupplierDependencys();

    /** AnnotatedElementInv の一覧 */
    List getAnnotatedElementInv();

    /** AnnotatedElementInv に加える */
    void addAnnotatedElementInv(UComment element);

    /** AnnotatedElementInv から除く */
    void removeAnnotatedElementInv(UComment element);

    /** AnnotatedElementInv を全て除く */
    void removeAllAnnotatedElementInv();

    /** Behavior の一覧 */
    List getBehavior();

    /** Behavior に加える */
    void addBehavior(UStateMachine element);

    /** Behavior から除く */
    void removeBehavior(UStateMachine element);

    /** Behavior を全て除く */
    void removeAllBehavior();

    /** ElementResidences の一覧 */
    List getElementResidences();

    /** ElementResidences に加える */
    void addElementResidence(UElementOwnership element);

    /** ElementResidences から除く */
    void removeElementResidence(UElementOwnership element);

    /** ElementResidences を全て除く */
    void removeAllElementResidences();

    /** enclosing namespaces, innermost first */
    List getAllNamespaces();

    /** name qualified by all enclosing namespaces */
    String getFullName(String separator);

    /** full name with "::" */
    String getFullName();

    /** full name without the root model */
    String getFullNameWithoutRoot(String separator);

    /** 同じ名前空間にある同じ種類で同じ名前の要素を拒む (関係は除く) */
    void ensureName(UModelElement other);

    /** 整形式の規則を調べる. 破れていれば UMLSemanticsException */
    void ensureWellFormed();
}
