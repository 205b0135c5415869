/*
 * Holds a slot's attribute, owning instance and value expression. The attribute and instance
 * setters assign the field, then detach this link from the old partner and attach it to the new
 * one. setValue only records the change and assigns. A call that changes nothing returns before
 * any change is recorded.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * {@link UAttributeLink} の実装.
 */
public class UAttributeLinkImp extends UModelElementImp implements UAttributeLink {
    private static final long serialVersionUID = 1L;

    private UAttribute attribute;
    private UInstance instance;
    private UExpression value;

    /** 空の要素を作る. */
    public UAttributeLinkImp() {
    }

    public UAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(UAttribute attribute) {
        if (this.attribute == attribute) {
            return;
        }
        UAttribute old = this.attribute;
        EntityStore.recordChange(this);
        setChanged();
        // Assigned before the partner calls, so any call back into setAttribute returns at the
        // equality check.
        this.attribute = attribute;
        if (old != null) {
            old.removeAttributeLink(this);
        }
        if (attribute != null) {
            attribute.addAttributeLink(this);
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
        // UInstanceImp.removeSlot nulls the instance only when it still points at the old one, so
        // moving a slot between instances leaves it on the new one.
        this.instance = instance;
        if (old != null) {
            old.removeSlot(this);
        }
        if (instance != null) {
            instance.addSlot(this);
        }
    }

    public UExpression getValue() {
        return value;
    }

    public void setValue(UExpression value) {
        if (this.value == value) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.value = value;
    }
}
