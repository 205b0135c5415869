package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Association.
 */
public interface UAssociation extends URelationship {
    /** Connections の一覧 */
    List getConnections();

    /** Connections に加える */
    void addConnection(UAssociationEnd element);

    /** Connections から除く */
    void removeConnection(UAssociationEnd element);

    /** Connections を全て除く */
    void removeAllConnections();

    /** the end at this index */
    UAssociationEnd getConnection(int index);

    /** ConnectorInv の一覧 */
    List getConnectorInv();

    /** ConnectorInv に加える */
    void addConnectorInv(UConnector element);

    /** ConnectorInv から除く */
    void removeConnectorInv(UConnector element);

    /** ConnectorInv を全て除く */
    void removeAllConnectorInv();
}
