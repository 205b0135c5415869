/*
 * Holds a tag name, an uninterpreted value and the model element that owns this tagged value. Each
 * setter returns early when it is given the reference already held; otherwise it calls
 * EntityStore.recordChange and setChanged before storing. Only the owner link is two-sided:
 * setInvTaggedValue also moves this tagged value from the old owner's list to the new owner's
 * list.
 */
package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

/**
 * {@link UTaggedValue} の実装.
 */
public class UTaggedValueImp extends UElementImp implements UTaggedValue {
    private static final long serialVersionUID = 1L;

    private UName tag;
    private UUninterpreted value;
    private UModelElement invTaggedValue;

    /** 空の要素を作る. */
    public UTaggedValueImp() {
    }

    public UName getTag() {
        return tag;
    }

    public void setTag(UName tag) {
        // This is a reference check, so an equal but distinct UName is still stored and recorded
        // as a change.
        if (this.tag == tag) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.tag = tag;
    }

    public UUninterpreted getValue() {
        return value;
    }

    public void setValue(UUninterpreted value) {
        if (this.value == value) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.value = value;
    }

    public UModelElement getInvTaggedValue() {
        return invTaggedValue;
    }

    public void setInvTaggedValue(UModelElement invTaggedValue) {
        if (this.invTaggedValue == invTaggedValue) {
            return;
        }
        // The old owner is captured before the field changes, so it can be told afterwards to drop
        // this tagged value.
        UModelElement old = this.invTaggedValue;
        EntityStore.recordChange(this);
        setChanged();
        // The new owner is stored before either end is notified, so a call back into this setter
        // with the new owner returns at the first check.
        this.invTaggedValue = invTaggedValue;
        if (old != null) {
            old.removeTaggedValue(this);
        }
        if (invTaggedValue != null) {
            invTaggedValue.addTaggedValue(this);
        }
    }
}
