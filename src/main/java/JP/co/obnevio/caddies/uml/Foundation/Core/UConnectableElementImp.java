/*
 * Holds the connector ends attached to an element and keeps each end's role pointing back here.
 * addConnectorEnd and UConnectorEndImp.setRole call each other. Each side updates its own state
 * first, so the returning call finds the work already done and stops at its guard.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UConnectableElement} の実装.
 */
public class UConnectableElementImp extends UModelElementImp implements UConnectableElement {
    private static final long serialVersionUID = 1L;

    private List connectorEnds = new ArrayList();

    /** 空の要素を作る. */
    public UConnectableElementImp() {
    }

    public List getConnectorEnds() {
        return connectorEnds;
    }

    public void addConnectorEnd(UConnectorEnd element) {
        if (element == null || connectorEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorEnds = new ArrayList(connectorEnds);
        connectorEnds.add(element);
        // Trace: the list already holds the element, so setRole(this) sets the role and calls
        // addConnectorEnd(element) again, which returns at the contains check.
        element.setRole(this);
    }

    public void removeConnectorEnd(UConnectorEnd element) {
        if (!connectorEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connectorEnds = new ArrayList(connectorEnds);
        connectorEnds.remove(element);
        // Clears the role only if it still points here; when the end's setRole has already moved
        // it elsewhere, that new role must stay.
        if (element.getRole() == this) {
            element.setRole(null);
        }
    }

    public void removeAllConnectorEnds() {
        for (Object o : new ArrayList(connectorEnds)) {
            removeConnectorEnd((UConnectorEnd) o);
        }
    }
}
