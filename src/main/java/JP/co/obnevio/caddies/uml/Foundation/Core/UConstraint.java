package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Constraint.
 */
public interface UConstraint extends UModelElement {
    /** the constrained elements (the list itself) */
    List getConstrainedElements();

    /** adds to the constrained elements; the other end follows */
    void addConstrainedElement(UModelElement element);

    /** removes from the constrained elements; the other end follows */
    void removeConstrainedElement(UModelElement element);

    /** removes all the constrained elements */
    void removeAllConstrainedElements();

    /** the body */
    UExpression getBody();

    /** sets the body */
    void setBody(UExpression body);

    /** copies the body */
    void copyAttributes(UConstraint source);
}
