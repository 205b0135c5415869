/*
 * Dependency between two element lists, clients and suppliers. Each list stays in step with the
 * element's side through addClientDependency/removeClientDependency and
 * addSupplierDependency/removeSupplierDependency. Both lists reject null and duplicates, and
 * nothing stops one element from being in both. Each change calls EntityStore.recordChange and
 * setChanged, then replaces the list with a copy, so lists returned earlier by getClient or
 * getSupplier stay unchanged.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UDependency} の実装.
 */
public class UDependencyImp extends URelationshipImp implements UDependency {
    private static final long serialVersionUID = 1L;

    private List client = new ArrayList();
    private List supplier = new ArrayList();

    /** 空の要素を作る. */
    public UDependencyImp() {
    }

    public List getClient() {
        return client;
    }

    public void addClient(UModelElement element) {
        if (element == null || client.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        client = new ArrayList(client);
        client.add(element);
        // The back link is added after the list update, so an addClient call coming back from the
        // element ends at the contains check.
        element.addClientDependency(this);
    }

    public void removeClient(UModelElement element) {
        if (!client.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        client = new ArrayList(client);
        client.remove(element);
        element.removeClientDependency(this);
    }

    public void removeAllClient() {
        // Removes entries one by one from a snapshot, so every client also loses this dependency
        // from its own side.
        for (Object o : new ArrayList(client)) {
            removeClient((UModelElement) o);
        }
    }

    public List getSupplier() {
        return supplier;
    }

    public void addSupplier(UModelElement element) {
        if (element == null || supplier.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        supplier = new ArrayList(supplier);
        supplier.add(element);
        element.addSupplierDependency(this);
    }

    public void removeSupplier(UModelElement element) {
        // A null argument returns here, since the list never holds null.
        if (!supplier.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        supplier = new ArrayList(supplier);
        supplier.remove(element);
        element.removeSupplierDependency(this);
    }

    public void removeAllSupplier() {
        for (Object o : new ArrayList(supplier)) {
            removeSupplier((UModelElement) o);
        }
    }
}
