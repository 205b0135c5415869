/*
 * Stores a structural feature's type, multiplicity, target scope and changeable flag. Each setter
 * skips identical values and otherwise calls EntityStore.recordChange and setChanged before the
 * write. Only the type is two-way: its setter also moves this feature between the old and new
 * type's back-reference lists.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

/**
 * {@link UStructuralFeature} の実装.
 */
public class UStructuralFeatureImp extends UFeatureImp implements UStructuralFeature {
    private static final long serialVersionUID = 1L;

    private UClassifier type;
    private UMultiplicity multiplicity;
    private UScopeKind targetScope;
    /**
     * Starts false, as a Java boolean field defaults.
     */
    private boolean changeable;

    /** 空の要素を作る. */
    public UStructuralFeatureImp() {
    }

    public UClassifier getType() {
        return type;
    }

    public void setType(UClassifier type) {
        if (this.type == type) {
            return;
        }
        // The old type is kept so it can be unlinked after the field already holds the new one.
        UClassifier old = this.type;
        EntityStore.recordChange(this);
        setChanged();
        this.type = type;
        // Association ends are tracked only in the type's association-end list, and the return
        // skips the TypeInv branch. For example, retyping an attribute from A to B calls
        // A.removeTypeInv(this) then B.addTypeInv(this), whereas an association end goes through
        // removeAssociationEnd and addAssociationEnd.
        if (this instanceof UAssociationEnd) {
            if (old != null) {
                old.removeAssociationEnd((UAssociationEnd) this);
            }
            if (type != null) {
                type.addAssociationEnd((UAssociationEnd) this);
            }
            return;
        }
        if (old != null) {
            old.removeTypeInv(this);
        }
        if (type != null) {
            type.addTypeInv(this);
        }
    }

    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(UMultiplicity multiplicity) {
        if (this.multiplicity == multiplicity) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.multiplicity = multiplicity;
    }

    public UScopeKind getTargetScope() {
        return targetScope;
    }

    public void setTargetScope(UScopeKind targetScope) {
        if (this.targetScope == targetScope) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.targetScope = targetScope;
    }

    public boolean getChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        if (this.changeable == changeable) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.changeable = changeable;
    }
}
