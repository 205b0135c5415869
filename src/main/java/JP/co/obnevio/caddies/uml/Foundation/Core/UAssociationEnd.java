package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.List;

/**
 * UML の AssociationEnd.
 */
public interface UAssociationEnd extends UProperty {
    /** the aggregation */
    UAggregationKind getAggregation();

    /** sets the aggregation */
    void setAggregation(UAggregationKind aggregation);

    /** the navigable type */
    String getNavigableType();

    /** sets the navigable type */
    void setNavigableType(String navigableType);

    /** whether the end is navigable */
    boolean isNavigable();

    /** the qualifiers (the list itself) */
    List getQualifiers();

    /** adds to the qualifiers; the other end follows */
    void addQualifier(UAttribute element);

    /** removes from the qualifiers; the other end follows */
    void removeQualifier(UAttribute element);

    /** removes all the qualifiers */
    void removeAllQualifiers();
}
