package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Property.
 */
public interface UProperty extends UStructuralFeature, UConnectableElement {
    /** the initial value */
    UExpression getInitialValue();

    /** sets the initial value */
    void setInitialValue(UExpression initialValue);

    /** the association */
    UAssociation getAssociation();

    /** sets the association; the other end follows */
    void setAssociation(UAssociation association);

    /** the part with port invs (the list itself) */
    List getPartWithPortInvs();

    /** adds to the part with port invs; the other end follows */
    void addPartWithPortInv(UConnectorEnd element);

    /** removes from the part with port invs; the other end follows */
    void removePartWithPortInv(UConnectorEnd element);

    /** removes all the part with port invs */
    void removeAllPartWithPortInvs();
}
