/*
 * Enumerates the nine pseudostate kinds, from initial and choice through fork, join, history and
 * entry or exit points.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * 疑似状態の種類.
 */
public enum UPseudostateKind {
    INITIAL, CHOICE, JOIN, FORK, JUNCTION, DEEP_HISTORY, SHALLOW_HISTORY, ENTRY_POINT, EXIT_POINT
}
