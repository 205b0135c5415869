package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Association.
 */
public interface UAssociation extends URelationship {
    /** the connections (the list itself) */
    List getConnections();

    /** adds to the connections; the other end follows */
    void addConnection(UAssociationEnd element);

    /** removes from the connections; the other end follows */
    void removeConnection(UAssociationEnd element);

    /** removes all the connections */
    void removeAllConnections();

    /** the end at this index */
    UAssociationEnd getConnection(int index);

    /** the connector inv (the list itself) */
    List getConnectorInv();

    /** adds to the connector inv; the other end follows */
    void addConnectorInv(UConnector element);

    /** removes from the connector inv; the other end follows */
    void removeConnectorInv(UConnector element);

    /** removes all the connector inv */
    void removeAllConnectorInv();
}
