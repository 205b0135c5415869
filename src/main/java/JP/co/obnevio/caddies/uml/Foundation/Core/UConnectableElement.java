package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の ConnectableElement.
 */
public interface UConnectableElement extends UModelElement {
    /** the connector ends (the list itself) */
    List getConnectorEnds();

    /** adds to the connector ends; the other end follows */
    void addConnectorEnd(UConnectorEnd element);

    /** removes from the connector ends; the other end follows */
    void removeConnectorEnd(UConnectorEnd element);

    /** removes all the connector ends */
    void removeAllConnectorEnds();
}
