package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の Argument.
 */
public interface UArgument extends UModelElement {
    /** value */
    UExpression getValue();

    /** value を設定する */
    void setValue(UExpression value);

    /** action */
    UAction getAction();

    /** action を設定する */
    void setAction(UAction action);

    /** 同じ内容で新しい ID の複製 */
    Object clone();
}
