/*
 * Enumerates the four parameter directions: in, out, in-out and return.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * パラメタの方向.
 */
public enum UParameterDirectionKind {
    IN, OUT, INOUT, RETURN
}
