package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * {@link UConnectorEnd} の実装.
 */
public class UConnectorEndImp extends UModelElementImp implements UConnectorEnd {
    private static final long serialVersionUID = 1L;

    private UConnector association;
    private UConnectableElement role;
    private UProperty partWithPort;
    private UAggregationKind aggregation;
    private UMultiplicity multiplicity;
    private boolean changeable;
    private String navigableType;
    private UScopeKind targetScope;
    private UExpression initialValue;
    private UVisibilityKind visibility;

    /** 空の要素を作る. */
    public UConnectorEndImp() {
    }

    public UConnector getAssociation() {
        return association;
    }

    public void setAssociation(UConnector association) {
        if (this.association == association) {
            return;
        }
        UConnector old = this.association;
        EntityStore.recordChange(this);
        setChanged();
        this.association = association;
        if (old != null) {
            old.removeConnection(this);
        }
        if (association != null) {
            association.addConnection(this);
        }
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

    public UAggregationKind getAggregation() {
        return aggregation;
    }

    public void setAggregation(UAggregationKind aggregation) {
        if (this.aggregation == aggregation) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.aggregation = aggregation;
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

    public String getNavigableType() {
        return navigableType;
    }

    public void setNavigableType(String navigableType) {
        if (this.navigableType == navigableType) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.navigableType = navigableType;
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

    public UExpression getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(UExpression initialValue) {
        if (this.initialValue == initialValue) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.initialValue = initialValue;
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
