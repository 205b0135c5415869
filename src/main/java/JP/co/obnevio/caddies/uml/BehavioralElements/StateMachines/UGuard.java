package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の Guard.
 */
public interface UGuard extends UModelElement {
    /** the expression */
    UExpression getExpression();

    /** sets the expression */
    void setExpression(UExpression expression);
}
