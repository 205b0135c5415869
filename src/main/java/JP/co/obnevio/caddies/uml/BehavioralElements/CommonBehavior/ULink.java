package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Link.
 */
public interface ULink extends UModelElement {
    /** Connections の一覧 */
    List getConnections();

    /** Connections に加える */
    void addConnection(ULinkEnd element);

    /** Connections から除く */
    void removeConnection(ULinkEnd element);

    /** Connections を全て除く */
    void removeAllConnections();

    /** the end at this index */
    ULinkEnd getConnection(int index);
}
