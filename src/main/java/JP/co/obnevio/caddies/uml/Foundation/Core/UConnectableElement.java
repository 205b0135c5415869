package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の ConnectableElement.
 */
public interface UConnectableElement extends UModelElement {
    /** ConnectorEnds の一覧 */
    List getConnectorEnds();

    /** ConnectorEnds に加える */
    void addConnectorEnd(UConnectorEnd element);

    /** ConnectorEnds から除く */
    void removeConnectorEnd(UConnectorEnd element);

    /** ConnectorEnds を全て除く */
    void removeAllConnectorEnds();
}
