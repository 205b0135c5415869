package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;

/**
 * リンク端のエディタ。端のインスタンスとリンク端を両側から結ぶ。
 */
public class SimpleLinkEnd extends SimpleModelElement {

    public SimpleLinkEnd() {
    }

    public SimpleLinkEnd(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleLinkEnd(EntityStore entityStore, ULinkEnd end) {
        super(entityStore, end);
    }

    /**
     * 端のインスタンスを変える (前のインスタンスのリンク端の一覧から外し、新しい一覧に加える)。
     */
    public void setInstance(UInstance instance) {
        ULinkEnd end = (ULinkEnd) uElement;
        UInstance old = end.getInstance();
        if (old == instance) {
            return;
        }
        end.setInstance(instance);
        if (old != null) {
            old.removeLinkEnd(end);
        }
        if (instance != null) {
            instance.addLinkEnd(end);
        }
    }
}
