/*
 * Connector end that holds its role and its part-with-port, keeping both reverse sides in step.
 * Each setter stores the new value first, then detaches from the old target and attaches to the
 * new one. Calls coming back from those targets therefore see the final value. getAssociation
 * narrows the inherited association to UConnector.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UConnectorEnd} の実装.
 */
public class UConnectorEndImp extends UAssociationEndImp implements UConnectorEnd {
    private static final long serialVersionUID = 1L;

    private UConnectableElement role;
    private UProperty partWithPort;

    /** 空の要素を作る. */
    public UConnectorEndImp() {
    }

    public UConnectableElement getRole() {
        return role;
    }

    public void setRole(UConnectableElement role) {
        if (this.role == role) {
            return;
        }
        UConnectableElement old = this.role;
        EntityStore.recordChange(this);
        setChanged();
        // Assigns before notifying. old.removeConnectorEnd then finds getRole() no longer equal to
        // old and keeps the new role. role.addConnectorEnd calling setRole(role) back stops at the
        // guard.
        this.role = role;
        if (old != null) {
            old.removeConnectorEnd(this);
        }
        if (role != null) {
            role.addConnectorEnd(this);
        }
    }

    public UProperty getPartWithPort() {
        return partWithPort;
    }

    public void setPartWithPort(UProperty partWithPort) {
        if (this.partWithPort == partWithPort) {
            return;
        }
        UProperty old = this.partWithPort;
        EntityStore.recordChange(this);
        setChanged();
        this.partWithPort = partWithPort;
        if (old != null) {
            old.removePartWithPortInv(this);
        }
        if (partWithPort != null) {
            partWithPort.addPartWithPortInv(this);
        }
    }

    public UConnector getAssociation() {
        // Throws ClassCastException if the inherited association is set and is not a UConnector; a
        // null association passes through as null.
        return (UConnector) super.getAssociation();
    }
}
