/*
 * Edits a single connector end, delegating role and part-with-port changes to UConnectorEnd.
 * remove clears both before the inherited association-end removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

/**
 * コネクタ端のエディタ。役割とポートを持つパートを、相手側の一覧とともに変える。
 */
public class SimpleConnectorEnd extends SimpleAssociationEnd {

    public SimpleConnectorEnd() {
    }

    public SimpleConnectorEnd(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleConnectorEnd(EntityStore entityStore, UConnectorEnd end) {
        super(entityStore, end);
    }

    public UConnectorEnd getConnectorEnd() {
        return (UConnectorEnd) uElement;
    }

    public void setRole(UConnectableElement role) {
        getConnectorEnd().setRole(role);
    }

    public UProperty getPartWithPort() {
        return getConnectorEnd().getPartWithPort();
    }

    public void setPartWithPort(UProperty part) {
        getConnectorEnd().setPartWithPort(part);
    }

    /**
     * 端のパートが part なら外す。
     */
    public void removePartWithPort(UProperty part) {
        // Compared by identity, so only that exact property is cleared.
        if (getPartWithPort() == part) {
            setPartWithPort(null);
        }
    }

    /**
     * 端を取り除く。役割とパートから外してから取り除く。
     */
    public void remove() {
        // Role and part are cleared before super.remove removes the end.
        setRole(null);
        setPartWithPort(null);
        super.remove();
    }
}
