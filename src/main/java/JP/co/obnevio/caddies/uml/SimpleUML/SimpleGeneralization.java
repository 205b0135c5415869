/*
 * Creates, re-points and removes a generalization between a parent and a child element.
 * createGeneralization hands a fresh UGeneralizationImp to initGeneralization, which subclasses
 * can also call with their own generalization object. initGeneralization stores it, binds this
 * editor to it, sets both ends and places it in the child's namespace. Removal clears both ends
 * before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizationImp;

/**
 * 汎化のエディタ。親 (スーパータイプ) と子 (サブタイプ) の両端を、相手側の一覧とともに保つ。
 */
public class SimpleGeneralization extends SimpleModelElement {

    public SimpleGeneralization() {
    }

    public SimpleGeneralization(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleGeneralization(EntityStore entityStore, UGeneralization generalization) {
        super(entityStore, generalization);
    }

    public UGeneralization getGeneralization() {
        return (UGeneralization) uElement;
    }

    /**
     * parent を親、child を子とする汎化を作り、子の名前空間に置く。
     */
    public UGeneralization createGeneralization(UGeneralizableElement parent,
            UGeneralizableElement child) {
        return initGeneralization(new UGeneralizationImp(), parent, child);
    }

    /**
     * 作った汎化 generalization をストアに登録し、両端を結んで子の名前空間に置く。
     */
    protected UGeneralization initGeneralization(UGeneralization generalization,
            UGeneralizableElement parent, UGeneralizableElement child) {
        // Store registration and setElement come before the ends are set, so this editor owns the
        // object for the rest of the setup.
        addToStore(generalization);
        setElement(generalization);
        generalization.setSupertype(parent);
        generalization.setSubtype(child);
        // The child decides the namespace; a child with no namespace leaves the generalization
        // without one, and the parent's namespace is not tried.
        if (child.getNamespace() != null) {
            setNamespace(child.getNamespace(), generalization);
        }
        return generalization;
    }

    /**
     * Parent and child map onto the supertype and subtype of the wrapped generalization.
     */
    public UGeneralizableElement getParent() {
        return getGeneralization().getSupertype();
    }

    public UGeneralizableElement getChild() {
        return getGeneralization().getSubtype();
    }

    /**
     * 親を変える (前の親の特化の一覧から外し、新しい親の一覧に加える)。
     */
    public void setParent(UGeneralizableElement parent) {
        getGeneralization().setSupertype(parent);
    }

    /**
     * 子を変える (前の子の汎化の一覧から外し、新しい子の一覧に加える)。
     */
    public void setChild(UGeneralizableElement child) {
        getGeneralization().setSubtype(child);
    }

    /**
     * 汎化を取り除く。両端から外してからモデルとストアから外す。
     */
    public void remove() {
        UGeneralization generalization = getGeneralization();
        // Both ends are cleared before super.remove, so the inherited removal runs on a
        // generalization no longer attached to either element.
        generalization.setSupertype(null);
        generalization.setSubtype(null);
        super.remove();
    }
}
