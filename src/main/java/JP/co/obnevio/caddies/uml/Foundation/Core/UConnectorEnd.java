package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の ConnectorEnd.
 */
public interface UConnectorEnd extends UAssociationEnd {
    /** role */
    UConnectableElement getRole();

    /** role を設定する */
    void setRole(UConnectableElement role);

    /** partWithPort */
    UProperty getPartWithPort();

    /** partWithPort を設定する */
    void setPartWithPort(UProperty partWithPort);

    /** 端が属するコネクタ */
    UConnector getAssociation();
}
