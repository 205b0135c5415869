package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の LinkEnd.
 */
public interface ULinkEnd extends UModelElement {
    /** the link */
    ULink getLink();

    /** sets the link; the other end follows */
    void setLink(ULink link);

    /** the instance */
    UInstance getInstance();

    /** sets the instance; the other end follows */
    void setInstance(UInstance instance);
}
