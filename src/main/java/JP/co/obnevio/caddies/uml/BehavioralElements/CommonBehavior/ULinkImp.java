/*
 * Holds a link's ordered list of ends, kept two-way with ULinkEndImp.setLink. Adds and removes
 * copy the list, record the change and then update the end, whose callback stops at the contains
 * check.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ULink} の実装.
 */
public class ULinkImp extends UModelElementImp implements ULink {
    private static final long serialVersionUID = 1L;

    private List connections = new ArrayList();

    /** 空の要素を作る. */
    public ULinkImp() {
    }

    public List getConnections() {
        return connections;
    }

    public void addConnection(ULinkEnd element) {
        if (element == null || connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connections = new ArrayList(connections);
        connections.add(element);
        element.setLink(this);
    }

    public void removeConnection(ULinkEnd element) {
        if (!connections.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        connections = new ArrayList(connections);
        connections.remove(element);
        // Clear the end's link only when it still points here, so an end moved elsewhere by
        // setLink keeps its new link.
        if (element.getLink() == this) {
            element.setLink(null);
        }
    }

    public void removeAllConnections() {
        for (Object o : new ArrayList(connections)) {
            removeConnection((ULinkEnd) o);
        }
    }

    public ULinkEnd getConnection(int index) {
        // Insertion order; an index outside zero to size minus one throws
        // IndexOutOfBoundsException from ArrayList.get.
        return (ULinkEnd) getConnections().get(index);
    }
}
