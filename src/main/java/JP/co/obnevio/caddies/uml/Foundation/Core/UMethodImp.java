/*
 * Method, a behavioral feature that adds no fields or methods of its own.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UMethod} の実装.
 */
public class UMethodImp extends UBehavioralFeatureImp implements UMethod {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UMethodImp() {
    }
}
