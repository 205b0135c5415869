package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Constraint.
 */
public interface UConstraint extends UModelElement {
    /** ConstrainedElements の一覧 */
    List getConstrainedElements();

    /** ConstrainedElements に加える */
    void addConstrainedElement(UModelElement element);

    /** ConstrainedElements から除く */
    void removeConstrainedElement(UModelElement element);

    /** ConstrainedElements を全て除く */
    void removeAllConstrainedElements();

    /** body */
    UExpression getBody();

    /** body を設定する */
    void setBody(UExpression body);

    /** copies the body */
    void copyAttributes(UConstraint source);
}
