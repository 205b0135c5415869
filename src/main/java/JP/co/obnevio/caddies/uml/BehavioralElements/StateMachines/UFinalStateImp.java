/*
 * Adds no fields or methods; a final state behaves as any state in UStateImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * {@link UFinalState} の実装.
 */
public class UFinalStateImp extends UStateImp implements UFinalState {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UFinalStateImp() {
    }
}
