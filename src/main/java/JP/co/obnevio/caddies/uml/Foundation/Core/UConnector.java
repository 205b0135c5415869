package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Connector.
 */
public interface UConnector extends UAssociation {
    /** the owner */
    UClassifier getOwner();

    /** sets the owner; the other end follows */
    void setOwner(UClassifier owner);

    /** the base */
    UAssociation getBase();

    /** sets the base; the other end follows */
    void setBase(UAssociation base);

    /** the end at this index */
    UConnectorEnd getConnection(int index);
}
