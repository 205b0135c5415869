package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の ConnectorEnd.
 */
public interface UConnectorEnd extends UAssociationEnd {
    /** the role */
    UConnectableElement getRole();

    /** sets the role; the other end follows */
    void setRole(UConnectableElement role);

    /** the part with port */
    UProperty getPartWithPort();

    /** sets the part with port; the other end follows */
    void setPartWithPort(UProperty partWithPort);

    /** 端が属するコネクタ */
    UConnector getAssociation();
}
