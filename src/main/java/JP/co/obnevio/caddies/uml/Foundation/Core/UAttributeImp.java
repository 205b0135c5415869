/*
 * Attribute element that can belong to an association end as a qualifier and that tracks the
 * attribute links referring to it. Link adds and removes record the change first, copy the list
 * and keep each link's attribute pointer in step. copyAttributes transfers property settings from
 * another attribute.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UAttribute} の実装.
 */
public class UAttributeImp extends UPropertyImp implements UAttribute {
    private static final long serialVersionUID = 1L;

    private UAssociationEnd associationEnd;
    private List allAttributeLinks = new ArrayList();

    /** 空の要素を作る. */
    public UAttributeImp() {
    }

    public UAssociationEnd getAssociationEnd() {
        return associationEnd;
    }

    public void setAssociationEnd(UAssociationEnd associationEnd) {
        // Returns early when the same end is set again, so no change is recorded for it.
        if (this.associationEnd == associationEnd) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Only this side is set. The end's qualifier list is kept by
        // UAssociationEndImp.addQualifier, which calls this setter, not the other way round.
        this.associationEnd = associationEnd;
    }

    public List<UAttributeLink> getAllAttributeLinks() {
        return allAttributeLinks;
    }

    public void addAttributeLink(UAttributeLink element) {
        if (element == null || allAttributeLinks.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // The copied list leaves any list earlier returned by getAllAttributeLinks untouched.
        allAttributeLinks = new ArrayList(allAttributeLinks);
        allAttributeLinks.add(element);
        element.setAttribute(this);
    }

    public void removeAttributeLink(UAttributeLink element) {
        if (!allAttributeLinks.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        allAttributeLinks = new ArrayList(allAttributeLinks);
        allAttributeLinks.remove(element);
        // The link's attribute is reset only if it still points here.
        if (element.getAttribute() == this) {
            element.setAttribute(null);
        }
    }

    public void removeAllAllAttributeLinks() {
        for (Object o : new ArrayList(allAttributeLinks)) {
            removeAttributeLink((UAttributeLink) o);
        }
    }

    /**
     * Copies six settings through the setters, leaving name, type and owner alone. A null source
     * throws NullPointerException at the first getter.
     */
    public void copyAttributes(UAttribute source) {
        setVisibility(source.getVisibility());
        setOwnerScope(source.getOwnerScope());
        setTargetScope(source.getTargetScope());
        setChangeable(source.getChangeable());
        setMultiplicity(source.getMultiplicity());
        setInitialValue(source.getInitialValue());
    }
}
