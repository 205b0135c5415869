/*
 * Gives UPrimitive a concrete class; its behaviour all comes from UDataTypeImp, and only an empty
 * constructor is added.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDataTypeImp;

/**
 * {@link UPrimitive} の実装.
 */
public class UPrimitiveImp extends UDataTypeImp implements UPrimitive {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UPrimitiveImp() {
    }
}
