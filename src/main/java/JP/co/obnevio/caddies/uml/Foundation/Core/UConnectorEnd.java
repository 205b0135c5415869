package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * UML の ConnectorEnd.
 */
public interface UConnectorEnd extends UModelElement {
    /** association */
    UConnector getAssociation();

    /** association を設定する */
    void setAssociation(UConnector association);

    /** role */
    UConnectableElement getRole();

    /** role を設定する */
    void setRole(UConnectableElement role);

    /** partWithPort */
    UProperty getPartWithPort();

    /** partWithPort を設定する */
    void setPartWithPort(UProperty partWithPort);

    /** aggregation */
    UAggregationKind getAggregation();

    /** aggregation を設定する */
    void setAggregation(UAggregationKind aggregation);

    /** multiplicity */
    UMultiplicity getMultiplicity();

    /** multiplicity を設定する */
    void setMultiplicity(UMultiplicity multiplicity);

    /** changeable */
    boolean getChangeable();

    /** changeable を設定する */
    void setChangeable(boolean changeable);

    /** navigableType */
    String getNavigableType();

    /** navigableType を設定する */
    void setNavigableType(String navigableType);

    /** targetScope */
    UScopeKind getTargetScope();

    /** targetScope を設定する */
    void setTargetScope(UScopeKind targetScope);

    /** initialValue */
    UExpression getInitialValue();

    /** initialValue を設定する */
    void setInitialValue(UExpression initialValue);

    /** visibility */
    UVisibilityKind getVisibility();

    /** visibility を設定する */
    void setVisibility(UVisibilityKind visibility);
}
