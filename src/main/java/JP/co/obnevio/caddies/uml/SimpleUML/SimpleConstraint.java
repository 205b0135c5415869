/*
 * Creates constraints on model elements and removes them. createConstraint passes a new
 * UConstraintImp to initConstraint. initConstraint stores and binds it, attaches it to the element
 * and places it in a namespace. Because initConstraint is protected, subclasses can pass their own
 * constraint object. remove detaches all constrained elements before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * 制約のエディタ。制約する要素と制約を両側から結ぶ。
 */
public class SimpleConstraint extends SimpleModelElement {

    public SimpleConstraint() {
    }

    public SimpleConstraint(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleConstraint(EntityStore entityStore, UConstraint constraint) {
        super(entityStore, constraint);
    }

    public UConstraint getConstraint() {
        return (UConstraint) uElement;
    }

    /**
     * element を制約する制約を作る。element が名前空間ならその所有に、そうでなければ element の
     * 名前空間の所有にする。
     */
    public UConstraint createConstraint(UModelElement element) {
        return initConstraint(new UConstraintImp(), element);
    }

    /**
     * 作った制約 constraint をストアに登録し、element と結んで置き場所を決める。
     */
    protected UConstraint initConstraint(UConstraint constraint, UModelElement element) {
        addToStore(constraint);
        setElement(constraint);
        // element must be non-null, since it is dereferenced here and on the next line.
        element.addConstraint(constraint);
        // A namespace element, such as a class, owns its own constraint. Otherwise the element's
        // namespace owns it, and if that is null the constraint stays unowned.
        UNamespace owner = element instanceof UNamespace ? (UNamespace) element : element.getNamespace();
        if (owner != null) {
            setNamespace(owner, constraint);
        }
        return constraint;
    }

    /**
     * 制約を取り除く。制約する要素から外してから取り除く。
     */
    public void remove() {
        getConstraint().removeAllConstrainedElements();
        super.remove();
    }
}
