/*
 * Creates, retypes and removes attributes. One create method stores a free-standing attribute,
 * setting its name and then its type. The other does the same after a duplicate-name check and
 * also adds the attribute to a classifier's features. Retyping keeps the type's inverse list in
 * step. Removal clears the type and the owner before the base removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * 属性のエディタ。属性の型を変えるときは、型の側の逆参照も合わせて変える。
 */
public class SimpleAttribute extends SimpleProperty {

    public SimpleAttribute() {
    }

    public SimpleAttribute(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAttribute(EntityStore entityStore, UAttribute attribute) {
        super(entityStore, attribute);
    }

    public UAttribute getAttribute() {
        return (UAttribute) uElement;
    }

    /**
     * 型 type、名前 name の属性を作り、parent の特性に加える。parent に同じ名前の属性があれば
     * UMLSemanticsException。
     */
    public UAttribute createAttribute(UClassifier parent, UClassifier type, String name) {
        // Null becomes the empty name, and the empty name is never checked, so a classifier may
        // hold several unnamed attributes. The check runs before anything is created, so a
        // rejected name stores nothing.
        String attrName = name == null ? "" : name;
        if (attrName.length() > 0 && hasAttributeNamed(parent, attrName)) {
            throw new UMLSemanticsException(DUPLICATED_NAME);
        }
        UAttribute attribute = createAttribute(type, attrName);
        parent.addFeature(attribute);
        return attribute;
    }

    /**
     * どの分類子にも属さない属性 (関連端の限定子など) を作る。
     */
    public UAttribute createAttribute(UClassifier type, String name) {
        UAttribute attribute = newAttribute();
        addToStore(attribute);
        setElement(attribute);
        attribute.setName(new UName(name == null ? "" : name));
        setType(type);
        return attribute;
    }

    /**
     * 作る属性の実体。ER の属性などはこれを置き換える。
     */
    protected UAttribute newAttribute() {
        return new UAttributeImp();
    }

    private static boolean hasAttributeNamed(UClassifier parent, String name) {
        for (Object feature : parent.getStructuralFeatures()) {
            // Only UAttribute features count, so other structural features with the same name do
            // not clash. The comparison is case-sensitive.
            if (feature instanceof UAttribute && name.equals(((UAttribute) feature).getNameString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 属性の型を変える。前の型の逆参照から外し、新しい型の逆参照に加える。
     */
    public void setType(UClassifier type) {
        UAttribute attribute = getAttribute();
        UClassifier old = attribute.getType();
        // This is an identity check: reassigning the same type leaves the inverse lists alone.
        // Null on either side only detaches or only attaches.
        if (old == type) {
            return;
        }
        if (old != null) {
            old.removeTypeInv(attribute);
        }
        attribute.setType(type);
        if (type != null) {
            type.addTypeInv(attribute);
        }
    }

    /**
     * 属性を取り除く。型の逆参照と持ち主の特性の一覧から外してからストアから外す。
     */
    public void remove() {
        UAttribute attribute = getAttribute();
        // Clearing the type first removes the attribute from its old type's inverse list, using
        // the same bookkeeping as retyping.
        setType(null);
        if (attribute.getOwner() != null) {
            attribute.getOwner().removeFeature(attribute);
            attribute.setOwner(null);
        }
        super.remove();
    }
}
