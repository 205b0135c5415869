/*
 * Holds a property's initial value, its association, and two lists of connector ends: those that
 * use it as part-with-port and those that use it as role. Each mutator returns early when nothing
 * changes. Otherwise it calls EntityStore.recordChange and setChanged before writing. Add and
 * remove put a fresh ArrayList in place, so a list returned earlier by a getter is left as it was.
 * Links to connector ends, and for association ends the link to the association, are kept two-way
 * by calling the other end after the local write.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UProperty} の実装.
 */
public class UPropertyImp extends UStructuralFeatureImp implements UProperty {
    private static final long serialVersionUID = 1L;

    private UExpression initialValue;
    private UAssociation association;
    private List partWithPortInvs = new ArrayList();
    private List connectorEnds = new ArrayList();

    /** 空の要素を作る. */
    public UPropertyImp() {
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

    public UAssociation getAssociation() {
        return association;
    }

    public void setAssociation(UAssociation association) {
        if (this.association == association) {
            return;
        }
        UAssociation old = this.association;
        EntityStore.recordChange(this);
        setChanged();
        this.association = association;
        // Plain properties only store the association; only association ends are added to or
        // removed from an association's connections.
        if (!(this instanceof UAssociationEnd)) {
            return;
        }
        if (old != null) {
            old.removeConnection((UAssociationEnd) this);
        }
        if (association != null) {
            association.addConnection((UAssociationEnd) this);
        }
    }

    public List getPartWithPortInvs() {
        return partWithPortInvs;
    }

    public void addPartWithPortInv(UConnectorEnd element) {
        // Nulls and duplicates are ignored, so the list holds distinct non-null ends. If
        // setPartWithPort calls back into this method, the contains check also ends that
        // recursion.
        if (element == null || partWithPortInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        partWithPortInvs = new ArrayList(partWithPortInvs);
        partWithPortInvs.add(element);
        element.setPartWithPort(this);
    }

    public void removePartWithPortInv(UConnectorEnd element) {
        // A null argument returns here, since the list never holds null.
        if (!partWithPortInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        partWithPortInvs = new ArrayList(partWithPortInvs);
        partWithPortInvs.remove(element);
        // The back-reference is cleared only if the end still points here, so an end already moved
        // to another property keeps its new link.
        if (element.getPartWithPort() == this) {
            element.setPartWithPort(null);
        }
    }

    public void removeAllPartWithPortInvs() {
        // Walks a snapshot because each removal puts a new list in the field.
        for (Object o : new ArrayList(partWithPortInvs)) {
            removePartWithPortInv((UConnectorEnd) o);
        }
    }

    public List getConnectorEnds() {
        return connectorEnds;
    }

    public void addConnectorEnd(UConnectorEnd element) {
        if (element == null || connectorEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorEnds = new ArrayList(connectorEnds);
        connectorEnds.add(element);
        element.setRole(this);
    }

    public void removeConnectorEnd(UConnectorEnd element) {
        if (!connectorEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorEnds = new ArrayList(connectorEnds);
        connectorEnds.remove(element);
        if (element.getRole() == this) {
            element.setRole(null);
        }
    }

    public void removeAllConnectorEnds() {
        for (Object o : new ArrayList(connectorEnds)) {
            removeConnectorEnd((UConnectorEnd) o);
        }
    }
}
