/*
 * Connector with an owning classifier and a base association, each a two-way link. The setters
 * store the new value, then call removeOwnedConnector or removeConnectorInv on the old target and
 * addOwnedConnector or addConnectorInv on the new one. Setting null detaches without attaching.
 * getConnection reads the inherited connection list by position.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UConnector} の実装.
 */
public class UConnectorImp extends UAssociationImp implements UConnector {
    private static final long serialVersionUID = 1L;

    private UClassifier owner;
    private UAssociation base;

    /** 空の要素を作る. */
    public UConnectorImp() {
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
        // Assigned before the old and new owners are called, so a call back into setOwner with
        // this same value ends at the guard.
        this.owner = owner;
        if (old != null) {
            old.removeOwnedConnector(this);
        }
        if (owner != null) {
            owner.addOwnedConnector(this);
        }
    }

    public UAssociation getBase() {
        return base;
    }

    public void setBase(UAssociation base) {
        if (this.base == base) {
            return;
        }
        UAssociation old = this.base;
        EntityStore.recordChange(this);
        setChanged();
        this.base = base;
        if (old != null) {
            old.removeConnectorInv(this);
        }
        if (base != null) {
            base.addConnectorInv(this);
        }
    }

    public UConnectorEnd getConnection(int index) {
        // Throws ClassCastException if the entry at that index is not a UConnectorEnd.
        return (UConnectorEnd) getConnections().get(index);
    }
}
