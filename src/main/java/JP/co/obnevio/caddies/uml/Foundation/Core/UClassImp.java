/*
 * Class model element that adds no fields or methods to UClassifierImp.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UClass} の実装.
 */
public class UClassImp extends UClassifierImp implements UClass {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UClassImp() {
    }
}
