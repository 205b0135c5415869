/*
 * Feature of a classifier that stores an owner, a visibility and an owner scope; setOwner keeps
 * the classifier's feature list and the feature's namespace in step with the owner.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * {@link UFeature} の実装.
 */
public class UFeatureImp extends UModelElementImp implements UFeature {
    private static final long serialVersionUID = 1L;

    private UClassifier owner;
    private UVisibilityKind visibility;
    private UScopeKind ownerScope;

    /** 空の要素を作る. */
    public UFeatureImp() {
    }

    public UClassifier getOwner() {
        return owner;
    }

    public void setOwner(UClassifier owner) {
        if (this.owner == owner) {
            return;
        }
        UClassifier old = this.owner;
        EntityStore.recordChange(this);
        setChanged();
        // The field is written before the classifiers are called, so any call back into setOwner
        // with the same owner stops at the first check.
        this.owner = owner;
        // 特性の名前空間は持ち主の分類子 (所有要素には並べない)
        if (owner != null || getNamespace() == old) {
            // With a new owner the namespace follows it; when clearing, the namespace is cleared
            // only if it still pointed at the old owner. E.g. with owner A and namespace A,
            // setOwner(null) sets the namespace to null and then calls A.removeFeature.
            setNamespace(owner);
        }
        if (old != null) {
            old.removeFeature(this);
        }
        if (owner != null) {
            owner.addFeature(this);
        }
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

    public UScopeKind getOwnerScope() {
        return ownerScope;
    }

    public void setOwnerScope(UScopeKind ownerScope) {
        if (this.ownerScope == ownerScope) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.ownerScope = ownerScope;
    }
}
