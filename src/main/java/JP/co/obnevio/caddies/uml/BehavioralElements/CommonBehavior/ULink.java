package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Link.
 */
public interface ULink extends UModelElement {
    /** the connections (the list itself) */
    List getConnections();

    /** adds to the connections; the other end follows */
    void addConnection(ULinkEnd element);

    /** removes from the connections; the other end follows */
    void removeConnection(ULinkEnd element);

    /** removes all the connections */
    void removeAllConnections();

    /** the end at this index */
    ULinkEnd getConnection(int index);
}
