/*
 * Enumerates the two scope values, instance and classifier.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * スコープ.
 */
public enum UScopeKind {
    INSTANCE, CLASSIFIER
}
