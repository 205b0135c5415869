/*
 * Base implementation for relationship elements; it adds no state or behaviour beyond
 * UModelElementImp.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link URelationship} の実装.
 */
public class URelationshipImp extends UModelElementImp implements URelationship {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public URelationshipImp() {
    }
}
