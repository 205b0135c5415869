/*
 * Lists the three aggregation kinds a model element can take: none, aggregate and composite.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * 集約の種類.
 */
public enum UAggregationKind {
    NONE, AGGREGATE, COMPOSITE
}
