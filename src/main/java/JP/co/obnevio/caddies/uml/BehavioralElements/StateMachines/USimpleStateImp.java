/*
 * Concrete simple state adding nothing of its own; all its behavior is inherited from UStateImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * {@link USimpleState} の実装.
 */
public class USimpleStateImp extends UStateImp implements USimpleState {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public USimpleStateImp() {
    }
}
