package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UConnector} の実装.
 */
public class UConnectorImp extends URelationshipImp implements UConnector {
    private static final long serialVersionUID = 1L;

    private UClassifier owner;
    private UAssociation base;
    private List connections = new ArrayList();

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

    public List getConnections() {
        return connections;
    }

    public void addConnection(UConnectorEnd element) {
        if (element == null || connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connections = new ArrayList(connections);
        connections.add(element);
        element.setAssociation(this);
    }

    public void removeConnection(UConnectorEnd element) {
        if (!connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connections = new ArrayList(connections);
        connections.remove(element);
        if (element.getAssociation() == this) {
            element.setAssociation(null);
        }
    }

    public void removeAllConnections() {
        for (Object o : new ArrayList(connections)) {
            removeConnection((UConnectorEnd) o);
        }
    }

    public UConnectorEnd getConnection(int index) {
        return (UConnectorEnd) getConnections().get(index);
    }
}
