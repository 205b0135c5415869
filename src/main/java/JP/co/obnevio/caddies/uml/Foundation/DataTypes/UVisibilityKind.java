/*
 * Enumerates the four visibility values: public, protected, private and package.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * 可視性.
 */
public enum UVisibilityKind {
    PUBLIC, PROTECTED, PRIVATE, PACKAGE
}
