package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Dependency.
 */
public interface UDependency extends URelationship {
    /** the client (the list itself) */
    List getClient();

    /** adds to the client; the other end follows */
    void addClient(UModelElement element);

    /** removes from the client; the other end follows */
    void removeClient(UModelElement element);

    /** removes all the client */
    void removeAllClient();

    /** the supplier (the list itself) */
    List getSupplier();

    /** adds to the supplier; the other end follows */
    void addSupplier(UModelElement element);

    /** removes from the supplier; the other end follows */
    void removeSupplier(UModelElement element);

    /** removes all the supplier */
    void removeAllSupplier();
}
