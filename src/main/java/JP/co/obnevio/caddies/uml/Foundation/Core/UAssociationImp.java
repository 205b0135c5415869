/*
 * Relationship element that links association ends, keeping the list of its ends and the list of
 * connectors whose base it is. Each add drops null or repeated elements and calls
 * EntityStore.recordChange and setChanged before touching the field. It then installs a copied
 * list with the new element and points the element back here. Each remove mirrors this and resets
 * the back-pointer only when it still names this association.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UAssociation} の実装.
 */
public class UAssociationImp extends URelationshipImp implements UAssociation {
    private static final long serialVersionUID = 1L;

    private List connections = new ArrayList();
    private List connectorInv = new ArrayList();

    /** 空の要素を作る. */
    public UAssociationImp() {
    }

    public List getConnections() {
        return connections;
    }

    public void addConnection(UAssociationEnd element) {
        if (element == null || connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // The field gets a new list rather than being changed, so callers holding the old list
        // from getConnections see no change.
        connections = new ArrayList(connections);
        connections.add(element);
        element.setAssociation(this);
    }

    public void removeConnection(UAssociationEnd element) {
        if (!connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connections = new ArrayList(connections);
        connections.remove(element);
        // An end that has since been given to another association keeps that link.
        if (element.getAssociation() == this) {
            element.setAssociation(null);
        }
    }

    public void removeAllConnections() {
        // Iterates a copy; removeConnection replaces the field on each pass.
        for (Object o : new ArrayList(connections)) {
            removeConnection((UAssociationEnd) o);
        }
    }

    /**
     * The cast holds because addConnection only accepts UAssociationEnd. An index outside 0 to
     * size minus one throws IndexOutOfBoundsException.
     */
    public UAssociationEnd getConnection(int index) {
        return (UAssociationEnd) getConnections().get(index);
    }

    public List getConnectorInv() {
        return connectorInv;
    }

    public void addConnectorInv(UConnector element) {
        if (element == null || connectorInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorInv = new ArrayList(connectorInv);
        connectorInv.add(element);
        // The connector's base is set to this association after the list already holds it.
        element.setBase(this);
    }

    public void removeConnectorInv(UConnector element) {
        if (!connectorInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorInv = new ArrayList(connectorInv);
        connectorInv.remove(element);
        if (element.getBase() == this) {
            element.setBase(null);
        }
    }

    public void removeAllConnectorInv() {
        for (Object o : new ArrayList(connectorInv)) {
            removeConnectorInv((UConnector) o);
        }
    }
}
