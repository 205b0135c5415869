package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

/**
 * {@link UMessageEnd} の実装.
 */
public class UMessageEndImp extends UModelElementImp implements UMessageEnd {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UMessageEndImp() {
    }
}
