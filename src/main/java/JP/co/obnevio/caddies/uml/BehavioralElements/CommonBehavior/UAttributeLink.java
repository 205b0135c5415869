package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の AttributeLink.
 */
public interface UAttributeLink extends UModelElement {
    /** attribute */
    UAttribute getAttribute();

    /** attribute を設定する */
    void setAttribute(UAttribute attribute);

    /** instance */
    UInstance getInstance();

    /** instance を設定する */
    void setInstance(UInstance instance);

    /** value */
    UExpression getValue();

    /** value を設定する */
    void setValue(UExpression value);
}
