/*
 * Common model element state: a name, a namespace and its ownership link, a definition text, and
 * nine lists of related elements, plus name lookup, qualified names and well-formedness checks.
 * Every setter and list change follows the base class order: skip when unchanged, call
 * EntityStore.recordChange while the old value is in place, mark changed, then write. Six of the
 * lists also update the other end of the link: stereotype, tagged value, constraint, client
 * dependency, supplier dependency and comment. Presentations, behavior and element residences are
 * kept on this side only.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UModelElement} の実装.
 */
public class UModelElementImp extends UElementImp implements UModelElement {
    private static final long serialVersionUID = 1L;

    private UName name;
    private UNamespace namespace;
    private UElementOwnership namespaceOwnership;
    private UUninterpreted definition;
    /**
     * Every list field is copy-on-write: add and remove swap in a new ArrayList before changing
     * it. So lists returned by getters, and those held in storeState snapshots or restored into
     * the field, are never modified in place by this class.
     */
    private List stereotypes = new ArrayList();
    private List taggedValue = new ArrayList();
    private List presentations = new ArrayList();
    private List constraints = new ArrayList();
    private List clientDependencys = new ArrayList();
    private List supplierDependencys = new ArrayList();
    private List annotatedElementInv = new ArrayList();
    private List behavior = new ArrayList();
    private List elementResidences = new ArrayList();

    /** 空の要素を作る. */
    public UModelElementImp() {
    }

    public UName getName() {
        return name;
    }

    public void setName(UName name) {
        if (this.name == name) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.name = name;
    }

    public String getNameString() {
        // An element with no name reads as an empty string, which ensureName treats as never
        // clashing.
        return name == null ? "" : name.getName();
    }

    public void setNameString(String name) {
        // Each call wraps the text in a new UName, so setName's reference check does not skip it
        // even when the text is the same.
        setName(new UName(name));
    }

    public UNamespace getNamespace() {
        return namespace;
    }

    /**
     * Only the field changes; the namespace's own list of owned elements is not touched here.
     */
    public void setNamespace(UNamespace namespace) {
        if (this.namespace == namespace) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.namespace = namespace;
    }

    public UElementOwnership getNamespaceOwnership() {
        return namespaceOwnership;
    }

    public void setNamespaceOwnership(UElementOwnership namespaceOwnership) {
        if (this.namespaceOwnership == namespaceOwnership) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.namespaceOwnership = namespaceOwnership;
    }

    public UUninterpreted getDefinition() {
        return definition;
    }

    public void setDefinition(UUninterpreted definition) {
        if (this.definition == definition) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.definition = definition;
    }

    public String getDefinitionString() {
        return definition == null || definition.getBody() == null ? "" : definition.getBody();
    }

    public List getStereotypes() {
        return stereotypes;
    }

    public void addStereotype(UStereotype element) {
        if (element == null || stereotypes.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        stereotypes = new ArrayList(stereotypes);
        stereotypes.add(element);
        // The stereotype is added before addExtendedElement is called, so a call back into
        // addStereotype stops at the contains check; null is ignored.
        element.addExtendedElement(this);
    }

    public void removeStereotype(UStereotype element) {
        if (!stereotypes.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        stereotypes = new ArrayList(stereotypes);
        stereotypes.remove(element);
        // Unlike removeTaggedValue, this tells the other end unconditionally.
        element.removeExtendedElement(this);
    }

    public void removeAllStereotypes() {
        // The removeAll methods iterate over a copy because each removal replaces the field and
        // may call back into this element.
        for (Object o : new ArrayList(stereotypes)) {
            removeStereotype((UStereotype) o);
        }
    }

    public UStereotype getStereotype() {
        // Returns the first stereotype in the order they were added.
        return stereotypes.isEmpty() ? null : (UStereotype) stereotypes.get(0);
    }

    public String getStereotypeString() {
        // Returns null, not an empty string, when there are none; two stereotypes named a and b
        // give "a,b".
        if (stereotypes.isEmpty()) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (Object st : stereotypes) {
            buf.append(buf.length() == 0 ? "" : ",").append(((UStereotype) st).getNameString());
        }
        return buf.toString();
    }

    public boolean hasStereotype(String name) {
        for (Object st : stereotypes) {
            // Uses an exact, case-sensitive comparison of names through String.equals.
            if (((UStereotype) st).getNameString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public List getTaggedValue() {
        return taggedValue;
    }

    public void addTaggedValue(UTaggedValue element) {
        if (element == null || taggedValue.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        taggedValue = new ArrayList(taggedValue);
        taggedValue.add(element);
        // setInvTaggedValue points the tagged value back at this element; that end holds a single
        // element, not a list.
        element.setInvTaggedValue(this);
    }

    public void removeTaggedValue(UTaggedValue element) {
        if (!taggedValue.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        taggedValue = new ArrayList(taggedValue);
        taggedValue.remove(element);
        // The back reference is cleared only if it still names this element, so a tagged value
        // already moved to another element keeps its new owner.
        if (element.getInvTaggedValue() == this) {
            element.setInvTaggedValue(null);
        }
    }

    public void removeAllTaggedValue() {
        for (Object o : new ArrayList(taggedValue)) {
            removeTaggedValue((UTaggedValue) o);
        }
    }

    public UTaggedValue getTaggedValue(String tag) {
        for (Object o : taggedValue) {
            UTaggedValue tv = (UTaggedValue) o;
            // Returns the first tagged value whose tag name equals tag and skips ones with no tag.
            // tag must not be null once any tagged value has a tag, since tag.equals is called on
            // it.
            if (tv.getTag() != null && tag.equals(tv.getTag().getName())) {
                return tv;
            }
        }
        return null;
    }

    public List getPresentations() {
        return presentations;
    }

    /**
     * Presentations are kept on this side only; the presentation itself is not told it was added.
     */
    public void addPresentation(IUPresentation element) {
        if (element == null || presentations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        presentations = new ArrayList(presentations);
        presentations.add(element);
    }

    public void removePresentation(IUPresentation element) {
        if (!presentations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        presentations = new ArrayList(presentations);
        presentations.remove(element);
    }

    public void removeAllPresentations() {
        for (Object o : new ArrayList(presentations)) {
            removePresentation((IUPresentation) o);
        }
    }

    public List getConstraints() {
        return constraints;
    }

    public void addConstraint(UConstraint element) {
        if (element == null || constraints.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        constraints = new ArrayList(constraints);
        constraints.add(element);
        // The constraint learns of this element through addConstrainedElement, in the same order
        // as for stereotypes: list first, then the other end.
        element.addConstrainedElement(this);
    }

    public void removeConstraint(UConstraint element) {
        if (!constraints.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        constraints = new ArrayList(constraints);
        constraints.remove(element);
        element.removeConstrainedElement(this);
    }

    public void removeAllConstraints() {
        for (Object o : new ArrayList(constraints)) {
            removeConstraint((UConstraint) o);
        }
    }

    public List getClientDependencys() {
        return clientDependencys;
    }

    public void addClientDependency(UDependency element) {
        if (element == null || clientDependencys.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        clientDependencys = new ArrayList(clientDependencys);
        clientDependencys.add(element);
        // Client and supplier dependencies mirror each other: this element is added as a client,
        // or a supplier, of the dependency after it is put in the list.
        element.addClient(this);
    }

    public void removeClientDependency(UDependency element) {
        if (!clientDependencys.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        clientDependencys = new ArrayList(clientDependencys);
        clientDependencys.remove(element);
        element.removeClient(this);
    }

    public void removeAllClientDependencys() {
        for (Object o : new ArrayList(clientDependencys)) {
            removeClientDependency((UDependency) o);
        }
    }

    public List getSupplierDependencys() {
        return supplierDependencys;
    }

    public void addSupplierDependency(UDependency element) {
        if (element == null || supplierDependencys.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        supplierDependencys = new ArrayList(supplierDependencys);
        supplierDependencys.add(element);
        element.addSupplier(this);
    }

    public void removeSupplierDependency(UDependency element) {
        if (!supplierDependencys.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        supplierDependencys = new ArrayList(supplierDependencys);
        supplierDependencys.remove(element);
        element.removeSupplier(this);
    }

    public void removeAllSupplierDependencys() {
        for (Object o : new ArrayList(supplierDependencys)) {
            removeSupplierDependency((UDependency) o);
        }
    }

    public List getAnnotatedElementInv() {
        return annotatedElementInv;
    }

    public void addAnnotatedElementInv(UComment element) {
        if (element == null || annotatedElementInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        annotatedElementInv = new ArrayList(annotatedElementInv);
        annotatedElementInv.add(element);
        // The comment's annotated elements gain this element after the comment is added to this
        // list.
        element.addAnnotatedElement(this);
    }

    public void removeAnnotatedElementInv(UComment element) {
        if (!annotatedElementInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        annotatedElementInv = new ArrayList(annotatedElementInv);
        annotatedElementInv.remove(element);
        element.removeAnnotatedElement(this);
    }

    public void removeAllAnnotatedElementInv() {
        for (Object o : new ArrayList(annotatedElementInv)) {
            removeAnnotatedElementInv((UComment) o);
        }
    }

    public List getBehavior() {
        return behavior;
    }

    /**
     * Behavior and element residences, like presentations, change only this element's list.
     */
    public void addBehavior(UStateMachine element) {
        if (element == null || behavior.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        behavior = new ArrayList(behavior);
        behavior.add(element);
    }

    public void removeBehavior(UStateMachine element) {
        if (!behavior.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        behavior = new ArrayList(behavior);
        behavior.remove(element);
    }

    public void removeAllBehavior() {
        for (Object o : new ArrayList(behavior)) {
            removeBehavior((UStateMachine) o);
        }
    }

    public List getElementResidences() {
        return elementResidences;
    }

    public void addElementResidence(UElementOwnership element) {
        if (element == null || elementResidences.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        elementResidences = new ArrayList(elementResidences);
        elementResidences.add(element);
    }

    public void removeElementResidence(UElementOwnership element) {
        if (!elementResidences.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        elementResidences = new ArrayList(elementResidences);
        elementResidences.remove(element);
    }

    public void removeAllElementResidences() {
        for (Object o : new ArrayList(elementResidences)) {
            removeElementResidence((UElementOwnership) o);
        }
    }

    public List getAllNamespaces() {
        List result = new ArrayList();
        // Walks outward from the direct namespace, innermost first; the contains check stops the
        // walk if a namespace repeats. E.g. C in P in root M gives [P, M].
        for (UNamespace ns = namespace; ns != null && !result.contains(ns); ns = ns.getNamespace()) {
            result.add(ns);
        }
        return result;
    }

    public String getFullName(String separator) {
        StringBuilder buf = new StringBuilder(getNameString());
        // Each enclosing name is prepended, so with "::" an element C in P in root M gives
        // "M::P::C"; an unnamed namespace adds just the separator.
        for (UNamespace ns = namespace; ns != null; ns = ns.getNamespace()) {
            buf.insert(0, ns.getNameString() + separator);
        }
        return buf.toString();
    }

    public String getFullName() {
        return getFullName("::");
    }

    public String getFullNameWithoutRoot(String separator) {
        StringBuilder buf = new StringBuilder(getNameString());
        // Stops before the outermost namespace, the one with no namespace of its own. So C in P in
        // M gives "P::C", and an element directly in M gives "C".
        for (UNamespace ns = namespace; ns != null && ns.getNamespace() != null; ns = ns.getNamespace()) {
            buf.insert(0, ns.getNameString() + separator);
        }
        return buf.toString();
    }

    /**
     * Throws only when all of these hold: the other element is a different object of the same
     * runtime class, in the same non-null namespace, with an equal non-empty name, and this
     * element is not a relationship. E.g. two such elements both named Foo give "duplicate name:
     * Foo".
     */
    public void ensureName(UModelElement other) {
        if (other != this && other != null && namespace != null && namespace == other.getNamespace()
                && !(this instanceof URelationship) && getClass() == other.getClass() && getNameString().length() > 0
                && getNameString().equals(other.getNameString())) {
            throw new UMLSemanticsException("duplicate name: " + getNameString());
        }
    }

    public void ensureWellFormed() {
        if (namespace != null) {
            // Checks against every UModelElement returned by getAllOwnedElements and skips other
            // objects; ensureName passes over this element itself, and the first clash throws.
            // With no namespace, nothing is checked.
            for (Object o : namespace.getAllOwnedElements()) {
                if (o instanceof UModelElement) {
                    ensureName((UModelElement) o);
                }
            }
        }
    }
}
