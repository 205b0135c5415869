/*
 * Constraint holding an expression body and the elements it constrains. Adding or removing a
 * constrained element also calls addConstraint or removeConstraint on that element, so the element
 * lists this constraint. Mutators call EntityStore.recordChange and setChanged first and replace
 * the list rather than edit it in place.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UConstraint} の実装.
 */
public class UConstraintImp extends UModelElementImp implements UConstraint {
    private static final long serialVersionUID = 1L;

    /**
     * Has no nulls or duplicates and keeps insertion order.
     */
    private List constrainedElements = new ArrayList();
    private UExpression body;

    /** 空の要素を作る. */
    public UConstraintImp() {
    }

    public List getConstrainedElements() {
        return constrainedElements;
    }

    public void addConstrainedElement(UModelElement element) {
        if (element == null || constrainedElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Uses a new list, so an earlier result of getConstrainedElements is not altered.
        constrainedElements = new ArrayList(constrainedElements);
        constrainedElements.add(element);
        element.addConstraint(this);
    }

    public void removeConstrainedElement(UModelElement element) {
        if (!constrainedElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        constrainedElements = new ArrayList(constrainedElements);
        constrainedElements.remove(element);
        element.removeConstraint(this);
    }

    public void removeAllConstrainedElements() {
        // Loops over a snapshot through removeConstrainedElement, so each element's constraint
        // link is removed as well.
        for (Object o : new ArrayList(constrainedElements)) {
            removeConstrainedElement((UModelElement) o);
        }
    }

    public UExpression getBody() {
        return body;
    }

    public void setBody(UExpression body) {
        if (this.body == body) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.body = body;
    }

    public void copyAttributes(UConstraint source) {
        // Copies the reference, so both constraints share one UExpression. A null source throws
        // NullPointerException, and a body that is already the same object records no change.
        setBody(source.getBody());
    }
}
