/*
 * Adds no fields or methods; a signal behaves as any classifier in UClassifierImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

/**
 * {@link USignal} の実装.
 */
public class USignalImp extends UClassifierImp implements USignal {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public USignalImp() {
    }
}
