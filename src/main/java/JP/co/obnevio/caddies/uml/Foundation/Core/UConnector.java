package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Connector.
 */
public interface UConnector extends URelationship {
    /** owner */
    UClassifier getOwner();

    /** owner を設定する */
    void setOwner(UClassifier owner);

    /** base */
    UAssociation getBase();

    /** base を設定する */
    void setBase(UAssociation base);

    /** Connections の一覧 */
    List getConnections();

    /** Connections に加える */
    void addConnection(UConnectorEnd element);

    /** Connections から除く */
    void removeConnection(UConnectorEnd element);

    /** Connections を全て除く */
    void removeAllConnections();

    /** the end at this index */
    UConnectorEnd getConnection(int index);
}
