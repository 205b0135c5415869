package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の Guard.
 */
public interface UGuard extends UModelElement {
    /** expression */
    UExpression getExpression();

    /** expression を設定する */
    void setExpression(UExpression expression);
}
