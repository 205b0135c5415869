package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * UML の AttributeLink.
 */
public interface UAttributeLink extends UModelElement {
    /** the attribute */
    UAttribute getAttribute();

    /** sets the attribute; the other end follows */
    void setAttribute(UAttribute attribute);

    /** the instance */
    UInstance getInstance();

    /** sets the instance; the other end follows */
    void setInstance(UInstance instance);

    /** the value */
    UExpression getValue();

    /** sets the value */
    void setValue(UExpression value);
}
