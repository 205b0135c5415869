/*
 * Concrete object instance that adds nothing to UInstanceImp but a serial version and a public
 * no-argument constructor.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;

/**
 * {@link UObject} の実装.
 */
public class UObjectImp extends UInstanceImp implements UObject {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UObjectImp() {
    }
}
