/*
 * Ownership link that records a namespace, the owned model element and a visibility as three plain
 * fields. Each setter returns early when handed the same reference. Otherwise it calls
 * EntityStore.recordChange before the write and marks the element changed. None of the setters
 * updates the namespace or the owned element, so keeping those two in step with this link is left
 * to whoever calls them.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * {@link UElementOwnership} の実装.
 */
public class UElementOwnershipImp extends UElementImp implements UElementOwnership {
    private static final long serialVersionUID = 1L;

    private UNamespace namespace;
    private UModelElement ownedElement;
    private UVisibilityKind visibility;

    /** 空の要素を作る. */
    public UElementOwnershipImp() {
    }

    public UNamespace getNamespace() {
        return namespace;
    }

    public void setNamespace(UNamespace namespace) {
        if (this.namespace == namespace) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.namespace = namespace;
    }

    public UModelElement getOwnedElement() {
        return ownedElement;
    }

    public void setOwnedElement(UModelElement ownedElement) {
        if (this.ownedElement == ownedElement) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.ownedElement = ownedElement;
    }

    public UVisibilityKind getVisibility() {
        return visibility;
    }

    public void setVisibility(UVisibilityKind visibility) {
        if (this.visibility == visibility) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.visibility = visibility;
    }
}
