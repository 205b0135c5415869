/*
 * Narrows the generalization's supertype and subtype to entities. It stores the conclusive flag,
 * the discriminator attribute and the foreign keys created in the subtype. The FK list is
 * maintained from the attribute side through addSubTypeFK and removeSubTypeFK, each of which
 * replaces the list instead of mutating it. The scalar setters notify the store only on an actual
 * change.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizationImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ERSubtypeRelationship} の実装。
 */
public class ERSubtypeRelationshipImp extends UGeneralizationImp implements ERSubtypeRelationship {

    private static final long serialVersionUID = 1L;

    private boolean conclusive;

    private ERAttribute discriminatorAttribute;

    private List subTypeFKs = new ArrayList();

    public ERSubtypeRelationshipImp() {
    }

    public EREntity getSupertype() {
        // Returns null instead of throwing when the underlying supertype is missing or not an
        // EREntity; ensureWellFormed relies on that null.
        return super.getSupertype() instanceof EREntity ? (EREntity) super.getSupertype() : null;
    }

    public EREntity getSubtype() {
        return super.getSubtype() instanceof EREntity ? (EREntity) super.getSubtype() : null;
    }

    public boolean isConclusive() {
        return conclusive;
    }

    public void setConclusive(boolean conclusive) {
        if (this.conclusive != conclusive) {
            EntityStore.recordChange(this);
            setChanged();
            this.conclusive = conclusive;
        }
    }

    public ERAttribute getDiscriminatorAttribute() {
        return discriminatorAttribute;
    }

    public void setDiscriminatorAttribute(ERAttribute attribute) {
        // Reference comparison: a different but equal attribute object still counts as a change.
        if (discriminatorAttribute != attribute) {
            EntityStore.recordChange(this);
            setChanged();
            discriminatorAttribute = attribute;
        }
    }

    public List getSubTypeFKs() {
        return Collections.unmodifiableList(subTypeFKs);
    }

    void addSubTypeFK(ERAttribute fk) {
        if (!subTypeFKs.contains(fk)) {
            EntityStore.recordChange(this);
            setChanged();
            // A fresh list is built before adding, so views from getSubTypeFKs keep their old
            // contents.
            subTypeFKs = new ArrayList(subTypeFKs);
            subTypeFKs.add(fk);
        }
    }

    void removeSubTypeFK(ERAttribute fk) {
        if (subTypeFKs.contains(fk)) {
            EntityStore.recordChange(this);
            setChanged();
            subTypeFKs = new ArrayList(subTypeFKs);
            subTypeFKs.remove(fk);
        }
    }

    /**
     * 両端がエンティティであることを確かめる。そうでなければ ERException。
     */
    public void ensureWellFormed() {
        super.ensureWellFormed();
        if (getSupertype() == null || getSubtype() == null) {
            throw new ERException("subtype_needs_two_entities.message");
        }
    }
}
