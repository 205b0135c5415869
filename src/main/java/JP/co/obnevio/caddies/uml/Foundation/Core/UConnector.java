package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Connector.
 */
public interface UConnector extends UAssociation {
    /** owner */
    UClassifier getOwner();

    /** owner を設定する */
    void setOwner(UClassifier owner);

    /** base */
    UAssociation getBase();

    /** base を設定する */
    void setBase(UAssociation base);

    /** the end at this index */
    UConnectorEnd getConnection(int index);
}
