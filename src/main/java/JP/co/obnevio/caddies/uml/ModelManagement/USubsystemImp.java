/*
 * Makes a subsystem act both as a package, through UPackageImp, and as a classifier that holds
 * features, ports, connectors, template data and several lists of related elements. Each list
 * follows one copy-on-write pattern. Add ignores null and duplicates, and remove ignores elements
 * that are not present. Both call EntityStore.recordChange and setChanged and then replace the
 * list with a changed copy, and each removeAll loops over a snapshot calling the single remove.
 * Among the lists, only connectors, structural and behavioral features, and template bindings
 * update the other end. The rest only record elements here and leave those elements untouched.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link USubsystem} の実装.
 */
public class USubsystemImp extends UPackageImp implements USubsystem {
    private static final long serialVersionUID = 1L;

    /**
     * A plain flag with the usual no-change guard in its setter; apart from its getter and setter,
     * nothing in this class reads it.
     */
    private boolean instantiable;
    private boolean active;
    /**
     * typeInv, associationEnds, baseInv, classifierInv and representedClassifierInv are changed
     * here without touching the listed elements, so the other side must be updated separately.
     */
    private List typeInv = new ArrayList();
    private List associationEnds = new ArrayList();
    private List baseInv = new ArrayList();
    private List classifierInv = new ArrayList();
    /**
     * Adding a connector here also sets that connector's owner to this subsystem.
     */
    private List ownedConnectors = new ArrayList();
    /**
     * Ports are stored one-sided, unlike connectors: no owner is set on them.
     */
    private List ownedPorts = new ArrayList();
    /**
     * Structural and behavioral features are kept in separate lists; getFeatures joins the two on
     * demand.
     */
    private List structuralFeatures = new ArrayList();
    private List behavioralFeatures = new ArrayList();
    private List representedClassifierInv = new ArrayList();
    /**
     * The template signature is two-sided and the owning parameter is one-sided; both start as
     * null.
     */
    private UTemplateSignature ownedTemplateSignature;
    /**
     * Adding a binding here also sets that binding's bound element to this subsystem.
     */
    private List templateBinding = new ArrayList();
    private UTemplateParameter owningParameter;

    /** 空の要素を作る. */
    public USubsystemImp() {
    }

    public boolean isInstantiable() {
        return instantiable;
    }

    /**
     * Setting the current value returns without recording a change.
     */
    public void setInstantiable(boolean instantiable) {
        if (this.instantiable == instantiable) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.instantiable = instantiable;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Same guard as setInstantiable: an unchanged value records nothing.
     */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.active = active;
    }

    public List getTypeInv() {
        return typeInv;
    }

    /**
     * The element is only stored; nothing is set on it, so removeTypeInv likewise leaves it as it
     * is.
     */
    public void addTypeInv(UModelElement element) {
        if (element == null || typeInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        typeInv = new ArrayList(typeInv);
        typeInv.add(element);
    }

    public void removeTypeInv(UModelElement element) {
        // A null element returns here, since the add guard never stores null.
        if (!typeInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        typeInv = new ArrayList(typeInv);
        typeInv.remove(element);
    }

    /**
     * The snapshot keeps the loop on the elements present at the start, while each call replaces
     * the field with a new list.
     */
    public void removeAllTypeInv() {
        for (Object o : new ArrayList(typeInv)) {
            removeTypeInv((UModelElement) o);
        }
    }

    public List getAssociationEnds() {
        return associationEnds;
    }

    /**
     * The association end is stored one-sided, as with typeInv, and is not told about this
     * subsystem.
     */
    public void addAssociationEnd(UAssociationEnd element) {
        if (element == null || associationEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        associationEnds = new ArrayList(associationEnds);
        associationEnds.add(element);
    }

    public void removeAssociationEnd(UAssociationEnd element) {
        // Removing an association end only changes this list.
        if (!associationEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        associationEnds = new ArrayList(associationEnds);
        associationEnds.remove(element);
    }

    public void removeAllAssociationEnds() {
        for (Object o : new ArrayList(associationEnds)) {
            removeAssociationEnd((UAssociationEnd) o);
        }
    }

    public List getBaseInv() {
        return baseInv;
    }

    /**
     * Stored one-sided, as with typeInv.
     */
    public void addBaseInv(UClassifierRole element) {
        if (element == null || baseInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        baseInv = new ArrayList(baseInv);
        baseInv.add(element);
    }

    public void removeBaseInv(UClassifierRole element) {
        if (!baseInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        baseInv = new ArrayList(baseInv);
        baseInv.remove(element);
    }

    public void removeAllBaseInv() {
        for (Object o : new ArrayList(baseInv)) {
            removeBaseInv((UClassifierRole) o);
        }
    }

    /**
     * The raw field is returned under a List<UInstance> type; addClassifierInv accepts only
     * UInstance, so elements added through it match that type.
     */
    public List<UInstance> getClassifierInv() {
        return classifierInv;
    }

    /**
     * Stored one-sided; the instance is not changed.
     */
    public void addClassifierInv(UInstance element) {
        if (element == null || classifierInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        classifierInv = new ArrayList(classifierInv);
        classifierInv.add(element);
    }

    public void removeClassifierInv(UInstance element) {
        if (!classifierInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        classifierInv = new ArrayList(classifierInv);
        classifierInv.remove(element);
    }

    public void removeAllClassifierInv() {
        for (Object o : new ArrayList(classifierInv)) {
            removeClassifierInv((UInstance) o);
        }
    }

    public List getOwnedConnectors() {
        return ownedConnectors;
    }

    /**
     * Null and duplicate connectors are ignored.
     */
    public void addOwnedConnector(UConnector element) {
        if (element == null || ownedConnectors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedConnectors = new ArrayList(ownedConnectors);
        ownedConnectors.add(element);
        // The connector is already in the list when its owner is set, so a call back into this
        // method stops at the contains check.
        element.setOwner(this);
    }

    public void removeOwnedConnector(UConnector element) {
        if (!ownedConnectors.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedConnectors = new ArrayList(ownedConnectors);
        ownedConnectors.remove(element);
        // The owner is cleared only while it still points here, so a connector already moved to
        // another owner keeps that owner.
        if (element.getOwner() == this) {
            element.setOwner(null);
        }
    }

    public void removeAllOwnedConnectors() {
        for (Object o : new ArrayList(ownedConnectors)) {
            removeOwnedConnector((UConnector) o);
        }
    }

    public List getOwnedPorts() {
        return ownedPorts;
    }

    /**
     * No owner is set on a port here, unlike connectors and features.
     */
    public void addOwnedPort(UPort element) {
        if (element == null || ownedPorts.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedPorts = new ArrayList(ownedPorts);
        ownedPorts.add(element);
    }

    /**
     * Removing a port only changes this list.
     */
    public void removeOwnedPort(UPort element) {
        if (!ownedPorts.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedPorts = new ArrayList(ownedPorts);
        ownedPorts.remove(element);
    }

    public void removeAllOwnedPorts() {
        for (Object o : new ArrayList(ownedPorts)) {
            removeOwnedPort((UPort) o);
        }
    }

    public List getStructuralFeatures() {
        return structuralFeatures;
    }

    public void addStructuralFeature(UStructuralFeature element) {
        if (element == null || structuralFeatures.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        structuralFeatures = new ArrayList(structuralFeatures);
        structuralFeatures.add(element);
        // This follows the same two-sided pattern as addOwnedConnector: the feature is listed
        // first, then its owner is set to this subsystem, so a re-entrant add stops at the
        // contains check.
        element.setOwner(this);
    }

    public void removeStructuralFeature(UStructuralFeature element) {
        if (!structuralFeatures.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        structuralFeatures = new ArrayList(structuralFeatures);
        structuralFeatures.remove(element);
        // The owner is cleared only if it is still this subsystem.
        if (element.getOwner() == this) {
            element.setOwner(null);
        }
    }

    public void removeAllStructuralFeatures() {
        for (Object o : new ArrayList(structuralFeatures)) {
            removeStructuralFeature((UStructuralFeature) o);
        }
    }

    public List getBehavioralFeatures() {
        return behavioralFeatures;
    }

    public void addBehavioralFeature(UBehavioralFeature element) {
        if (element == null || behavioralFeatures.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        behavioralFeatures = new ArrayList(behavioralFeatures);
        behavioralFeatures.add(element);
        // Behavioral features follow the same owner pattern as structural ones.
        element.setOwner(this);
    }

    public void removeBehavioralFeature(UBehavioralFeature element) {
        if (!behavioralFeatures.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        behavioralFeatures = new ArrayList(behavioralFeatures);
        behavioralFeatures.remove(element);
        // A behavioral feature already moved to another owner keeps that owner.
        if (element.getOwner() == this) {
            element.setOwner(null);
        }
    }

    public void removeAllBehavioralFeatures() {
        for (Object o : new ArrayList(behavioralFeatures)) {
            removeBehavioralFeature((UBehavioralFeature) o);
        }
    }

    public List getRepresentedClassifierInv() {
        return representedClassifierInv;
    }

    /**
     * Stored one-sided, as with typeInv; the collaboration is not changed.
     */
    public void addRepresentedClassifierInv(UCollaboration element) {
        if (element == null || representedClassifierInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        representedClassifierInv = new ArrayList(representedClassifierInv);
        representedClassifierInv.add(element);
    }

    public void removeRepresentedClassifierInv(UCollaboration element) {
        if (!representedClassifierInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        representedClassifierInv = new ArrayList(representedClassifierInv);
        representedClassifierInv.remove(element);
    }

    public void removeAllRepresentedClassifierInv() {
        for (Object o : new ArrayList(representedClassifierInv)) {
            removeRepresentedClassifierInv((UCollaboration) o);
        }
    }

    public List getFeatures() {
        // A fresh list is built on each call, with structural features first and then behavioral
        // ones, so changing it does not change this subsystem. Example: structural [a] and
        // behavioral [op] give [a, op].
        List result = new ArrayList(getStructuralFeatures());
        result.addAll(getBehavioralFeatures());
        return result;
    }

    public void addFeature(UFeature feature) {
        // Dispatch is on the runtime type. Null, or a feature of neither kind, is ignored; a
        // feature of both kinds goes only to the structural list.
        if (feature instanceof UStructuralFeature) {
            addStructuralFeature((UStructuralFeature) feature);
        } else if (feature instanceof UBehavioralFeature) {
            addBehavioralFeature((UBehavioralFeature) feature);
        }
    }

    public void removeFeature(UFeature feature) {
        // Uses the same dispatch as addFeature, so a feature is looked for only in the list
        // addFeature would have chosen.
        if (feature instanceof UStructuralFeature) {
            removeStructuralFeature((UStructuralFeature) feature);
        } else if (feature instanceof UBehavioralFeature) {
            removeBehavioralFeature((UBehavioralFeature) feature);
        }
    }

    public UTemplateSignature getOwnedTemplateSignature() {
        return ownedTemplateSignature;
    }

    public void setOwnedTemplateSignature(UTemplateSignature ownedTemplateSignature) {
        if (this.ownedTemplateSignature == ownedTemplateSignature) {
            return;
        }
        // The old signature is captured before the field changes, so it can be detached after the
        // new one is stored.
        UTemplateSignature old = this.ownedTemplateSignature;
        EntityStore.recordChange(this);
        setChanged();
        this.ownedTemplateSignature = ownedTemplateSignature;
        // The old signature is detached only if its template is still this subsystem.
        if (old != null && old.getTemplate() == this) {
            old.setTemplate(null);
        }
        // The field already holds the new signature, so a call back into this setter with it
        // returns at the first check.
        if (ownedTemplateSignature != null) {
            ownedTemplateSignature.setTemplate(this);
        }
    }

    public List getTemplateBinding() {
        return templateBinding;
    }

    public void addTemplateBinding(UTemplateBinding element) {
        if (element == null || templateBinding.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBinding = new ArrayList(templateBinding);
        templateBinding.add(element);
        // The bound element is set after the list already contains the binding, so a call back
        // into this method stops at the contains check.
        element.setBoundElement(this);
    }

    public void removeTemplateBinding(UTemplateBinding element) {
        if (!templateBinding.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBinding = new ArrayList(templateBinding);
        templateBinding.remove(element);
        // The bound element is cleared only while it is still this subsystem.
        if (element.getBoundElement() == this) {
            element.setBoundElement(null);
        }
    }

    public void removeAllTemplateBinding() {
        // This is the same snapshot loop as in the other removeAll methods.
        for (Object o : new ArrayList(templateBinding)) {
            removeTemplateBinding((UTemplateBinding) o);
        }
    }

    public UTemplateParameter getOwningParameter() {
        return owningParameter;
    }

    public void setOwningParameter(UTemplateParameter owningParameter) {
        if (this.owningParameter == owningParameter) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Stored one-sided; the template parameter is not updated.
        this.owningParameter = owningParameter;
    }
}
