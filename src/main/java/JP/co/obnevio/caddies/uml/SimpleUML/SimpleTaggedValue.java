/*
 * Edits tagged values. createTaggedValue builds an empty value, stores it, makes it the target and
 * attaches it to an owner element. setTag and setValue then fill in the tag and the value. remove
 * detaches the value from its owner through the owner back-reference and then takes it out of the
 * store. Unlike the model-element editors, this class extends SimpleUml directly.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValueImp;

/**
 * タグ付き値のエディタ。持ち主の要素とタグ付き値の両側から結ぶ。
 */
public class SimpleTaggedValue extends SimpleUml {

    public SimpleTaggedValue() {
    }

    public SimpleTaggedValue(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTaggedValue(EntityStore entityStore, UTaggedValue taggedValue) {
        super(entityStore, taggedValue);
    }

    public UTaggedValue getTaggedValue() {
        return (UTaggedValue) uElement;
    }

    /**
     * owner に空のタグ付き値を作って付け、ストアに登録する。以後このエディタはそれを編集する。
     */
    public UTaggedValue createTaggedValue(UModelElement owner) {
        UTaggedValue tv = new UTaggedValueImp();
        addToStore(tv);
        setElement(tv);
        // The owner is linked last, after the value is already stored and is uElement.
        owner.addTaggedValue(tv);
        return tv;
    }

    public void setTag(String tag) {
        // A null tag is wrapped as an empty name, so the UName is never built from null.
        getTaggedValue().setTag(new UName(tag == null ? "" : tag));
    }

    public void setValue(String value) {
        // A null value likewise becomes an empty UUninterpreted.
        getTaggedValue().setValue(new UUninterpreted(value == null ? "" : value));
    }

    /**
     * タグ付き値を持ち主から外し、ストアから外す。
     */
    public void remove() {
        UTaggedValue tv = getTaggedValue();
        // The owner is found through the value's back-reference. If there is none, the value is
        // only taken out of the store.
        if (tv.getInvTaggedValue() != null) {
            tv.getInvTaggedValue().removeTaggedValue(tv);
        }
        removeFromStore(tv);
    }

    /**
     * ストアからだけ外す (持ち主が既に無い壊れたタグ付き値の片付け)。
     */
    public void removeElementFromEntityStore() {
        // The owner lookup is skipped, so any owner link stays as it is; only the store entry
        // goes.
        removeFromStore(getTaggedValue());
    }
}
