/*
 * Generalization link between a subtype and a supertype, plus a discriminator string. setSubtype
 * and setSupertype assign the field first, then detach this link from the old end's list and
 * attach it to the new end's list. The element's add and remove methods call back into these
 * setters, which stop at the equality check.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UGeneralization} の実装.
 */
public class UGeneralizationImp extends URelationshipImp implements UGeneralization {
    private static final long serialVersionUID = 1L;

    private UGeneralizableElement subtype;
    private UGeneralizableElement supertype;
    private String discriminator;

    /** 空の要素を作る. */
    public UGeneralizationImp() {
    }

    public UGeneralizableElement getSubtype() {
        return subtype;
    }

    public void setSubtype(UGeneralizableElement subtype) {
        if (this.subtype == subtype) {
            return;
        }
        UGeneralizableElement old = this.subtype;
        EntityStore.recordChange(this);
        setChanged();
        this.subtype = subtype;
        // Example of moving the link from X to Y: X.removeGeneralization finds getSubtype()
        // already returning Y, so it leaves the field alone. Y.addGeneralization then adds the
        // link, and its call back to setSubtype returns early.
        if (old != null) {
            old.removeGeneralization(this);
        }
        if (subtype != null) {
            subtype.addGeneralization(this);
        }
    }

    public UGeneralizableElement getSupertype() {
        return supertype;
    }

    public void setSupertype(UGeneralizableElement supertype) {
        if (this.supertype == supertype) {
            return;
        }
        UGeneralizableElement old = this.supertype;
        EntityStore.recordChange(this);
        setChanged();
        this.supertype = supertype;
        if (old != null) {
            old.removeSpecialization(this);
        }
        if (supertype != null) {
            supertype.addSpecialization(this);
        }
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(String discriminator) {
        if (this.discriminator == discriminator) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.discriminator = discriminator;
    }
}
