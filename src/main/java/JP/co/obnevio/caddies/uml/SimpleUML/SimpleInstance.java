/*
 * Edits an instance's slots and looks up the attributes that a slot may refer to.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * インスタンスのエディタ。
 */
public class SimpleInstance extends SimpleModelElement {

    public SimpleInstance() {
    }

    public SimpleInstance(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInstance(EntityStore entityStore, UInstance instance) {
        super(entityStore, instance);
    }

    /**
     * classifier の属性 (汎化の親から受け継ぐ属性も含む)。スロットの対象になる。
     */
    public List getAllAttributes(UClassifier classifier) {
        // Delegates to a new SimpleClassifier that shares this editor's store; the wrapped
        // instance is not consulted, so any classifier can be passed.
        return new SimpleClassifier(entityStore, classifier).getAllAttributes();
    }

    /**
     * スロット (属性リンク) を取り除く。インスタンスと属性から外してからストアから外す。
     */
    public void removeSlot(UAttributeLink slot) {
        ((UInstance) uElement).removeSlot(slot);
        // The slot's own instance is also told, which covers a slot recorded against a different
        // instance from the one being edited.
        if (slot.getInstance() != null) {
            slot.getInstance().removeSlot(slot);
        }
        if (slot.getAttribute() != null) {
            slot.getAttribute().removeAttributeLink(slot);
            // The attribute link is cleared on both sides before the slot leaves the store.
            slot.setAttribute(null);
        }
        removeFromStore(slot);
    }
}
