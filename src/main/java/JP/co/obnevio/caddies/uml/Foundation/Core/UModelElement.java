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

    /** the stereotypes (the list itself) */
    List getStereotypes();

    /** adds to the stereotypes; the other end follows */
    void addStereotype(UStereotype element);

    /** removes from the stereotypes; the other end follows */
    void removeStereotype(UStereotype element);

    /** removes all the stereotypes */
    void removeAllStereotypes();

    /** the first stereotype, or null */
    UStereotype getStereotype();

    /** stereotype names joined by ","; null when none */
    String getStereotypeString();

    /** whether a stereotype of this name is applied */
    boolean hasStereotype(String name);

    /** the tagged value (the list itself) */
    List getTaggedValue();

    /** adds to the tagged value; the other end follows */
    void addTaggedValue(UTaggedValue element);

    /** removes from the tagged value; the other end follows */
    void removeTaggedValue(UTaggedValue element);

    /** removes all the tagged value */
    void removeAllTaggedValue();

    /** the tagged value with this tag, or null */
    UTaggedValue getTaggedValue(String tag);

    /** the presentations (the list itself) */
    List getPresentations();

    /** adds to the presentations */
    void addPresentation(IUPresentation element);

    /** removes from the presentations */
    void removePresentation(IUPresentation element);

    /** removes all the presentations */
    void removeAllPresentations();

    /** the constraints (the list itself) */
    List getConstraints();

    /** adds to the constraints; the other end follows */
    void addConstraint(UConstraint element);

    /** removes from the constraints; the other end follows */
    void removeConstraint(UConstraint element);

    /** removes all the constraints */
    void removeAllConstraints();

    /** the client dependencys (the list itself) */
    List getClientDependencys();

    /** adds to the client dependencys; the other end follows */
    void addClientDependency(UDependency element);

    /** removes from the client dependencys; the other end follows */
    void removeClientDependency(UDependency element);

    /** removes all the client dependencys */
    void removeAllClientDependencys();

    /** the supplier dependencys (the list itself) */
    List getSupplierDependencys();

    /** adds to the supplier dependencys; the other end follows */
    void addSupplierDependency(UDependency element);

    /** removes from the supplier dependencys; the other end follows */
    void removeSupplierDependency(UDependency element);

    /** removes all the supplier dependencys */
    void removeAllSupplierDependencys();

    /** the annotated element inv (the list itself) */
    List getAnnotatedElementInv();

    /** adds to the annotated element inv; the other end follows */
    void addAnnotatedElementInv(UComment element);

    /** removes from the annotated element inv; the other end follows */
    void removeAnnotatedElementInv(UComment element);

    /** removes all the annotated element inv */
    void removeAllAnnotatedElementInv();

    /** the behavior (the list itself) */
    List getBehavior();

    /** adds to the behavior */
    void addBehavior(UStateMachine element);

    /** removes from the behavior */
    void removeBehavior(UStateMachine element);

    /** removes all the behavior */
    void removeAllBehavior();

    /** the element residences (the list itself) */
    List getElementResidences();

    /** adds to the element residences */
    void addElementResidence(UElementOwnership element);

    /** removes from the element residences */
    void removeElementResidence(UElementOwnership element);

    /** removes all the element residences */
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
