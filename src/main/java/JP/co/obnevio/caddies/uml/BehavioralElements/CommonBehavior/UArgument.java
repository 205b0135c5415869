package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の Argument.
 */
public interface UArgument extends UModelElement {
    /** the value */
    UExpression getValue();

    /** sets the value */
    void setValue(UExpression value);

    /** the action */
    UAction getAction();

    /** sets the action; the other end follows */
    void setAction(UAction action);

    /** 同じ内容で新しい ID の複製 */
    Object clone();
}
