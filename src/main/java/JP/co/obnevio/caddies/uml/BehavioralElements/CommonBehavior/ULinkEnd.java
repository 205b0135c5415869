package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の LinkEnd.
 */
public interface ULinkEnd extends UModelElement {
    /** link */
    ULink getLink();

    /** link を設定する */
    void setLink(ULink link);

    /** instance */
    UInstance getInstance();

    /** instance を設定する */
    void setInstance(UInstance instance);
}
