/*
 * Concrete data type element that adds nothing to UClassifierImp beyond the UDataType type.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UDataType} の実装.
 */
public class UDataTypeImp extends UClassifierImp implements UDataType {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UDataTypeImp() {
    }
}
