package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Dependency.
 */
public interface UDependency extends URelationship {
    /** Client の一覧 */
    List getClient();

    /** Client に加える */
    void addClient(UModelElement element);

    /** Client から除く */
    void removeClient(UModelElement element);

    /** Client を全て除く */
    void removeAllClient();

    /** Supplier の一覧 */
    List getSupplier();

    /** Supplier に加える */
    void addSupplier(UModelElement element);

    /** Supplier から除く */
    void removeSupplier(UModelElement element);

    /** Supplier を全て除く */
    void removeAllSupplier();
}
