/*
 * Wraps a UProperty held in uElement. It reports whether the property's type is still undecided,
 * and it detaches the property from its owner's feature list before the inherited removal runs.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

/**
 * プロパティ (パート、ポート) のエディタ。
 */
public class SimpleProperty extends SimpleModelElement {

    public SimpleProperty() {
    }

    public SimpleProperty(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleProperty(EntityStore entityStore, UProperty property) {
        super(entityStore, property);
    }

    /**
     * 型が決まっていなければ (型が無いか、タグ "jude.is_type_unknown" が "true" なら) true。
     */
    public boolean isTypeUndefined() {
        // The literal-first equals returns false for a null tag body, so a property counts as
        // untyped only when it has no type or the tag reads exactly "true".
        return ((UProperty) uElement).getType() == null
                || "true".equals(getTaggedValueBody(TYPE_UNKNOWN_TAG));
    }

    /**
     * プロパティを取り除く。持ち主の特性の一覧から外してから取り除く。
     */
    public void remove() {
        UProperty property = (UProperty) uElement;
        // Both sides of the ownership link are cleared: the owner drops the feature, and the
        // property loses its owner reference.
        if (property.getOwner() != null) {
            property.getOwner().removeFeature(property);
            property.setOwner(null);
        }
        super.remove();
    }
}
