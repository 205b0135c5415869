package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Property.
 */
public interface UProperty extends UStructuralFeature, UConnectableElement {
    /** initialValue */
    UExpression getInitialValue();

    /** initialValue を設定する */
    void setInitialValue(UExpression initialValue);

    /** association */
    UAssociation getAssociation();

    /** association を設定する */
    void setAssociation(UAssociation association);

    /** PartWithPortInvs の一覧 */
    List getPartWithPortInvs();

    /** PartWithPortInvs に加える */
    void addPartWithPortInv(UConnectorEnd element);

    /** PartWithPortInvs から除く */
    void removePartWithPortInv(UConnectorEnd element);

    /** PartWithPortInvs を全て除く */
    void removeAllPartWithPortInvs();
}
