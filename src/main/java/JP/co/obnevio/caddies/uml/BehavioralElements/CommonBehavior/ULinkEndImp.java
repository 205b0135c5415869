/*
 * Holds one end of a link: the link it belongs to and the instance it attaches to. Both setters
 * assign the field first, then detach from the old partner and attach to the new one. The
 * partner's reverse call to setLink or setInstance therefore hits the equality check and returns.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

/**
 * {@link ULinkEnd} の実装.
 */
public class ULinkEndImp extends UModelElementImp implements ULinkEnd {
    private static final long serialVersionUID = 1L;

    private ULink link;
    private UInstance instance;

    /** 空の要素を作る. */
    public ULinkEndImp() {
    }

    public ULink getLink() {
        return link;
    }

    public void setLink(ULink link) {
        if (this.link == link) {
            return;
        }
        ULink old = this.link;
        EntityStore.recordChange(this);
        setChanged();
        this.link = link;
        if (old != null) {
            old.removeConnection(this);
        }
        if (link != null) {
            link.addConnection(this);
        }
    }

    public UInstance getInstance() {
        return instance;
    }

    public void setInstance(UInstance instance) {
        if (this.instance == instance) {
            return;
        }
        UInstance old = this.instance;
        EntityStore.recordChange(this);
        setChanged();
        this.instance = instance;
        if (old != null) {
            // old.removeLinkEnd leaves this end's instance alone, because it no longer equals old.
            old.removeLinkEnd(this);
        }
        if (instance != null) {
            instance.addLinkEnd(this);
        }
    }
}
