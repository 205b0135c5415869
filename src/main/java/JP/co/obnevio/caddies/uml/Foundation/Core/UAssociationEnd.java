package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.List;

/**
 * UML の AssociationEnd.
 */
public interface UAssociationEnd extends UProperty {
    /** aggregation */
    UAggregationKind getAggregation();

    /** aggregation を設定する */
    void setAggregation(UAggregationKind aggregation);

    /** navigableType */
    String getNavigableType();

    /** navigableType を設定する */
    void setNavigableType(String navigableType);

    /** whether the end is navigable */
    boolean isNavigable();

    /** Qualifiers の一覧 */
    List getQualifiers();

    /** Qualifiers に加える */
    void addQualifier(UAttribute element);

    /** Qualifiers から除く */
    void removeQualifier(UAttribute element);

    /** Qualifiers を全て除く */
    void removeAllQualifiers();
}
