/*
 * A stub-state vertex that takes all its behaviour from UStateVertexImp and adds no state or
 * logic.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * {@link UStubState} の実装.
 */
public class UStubStateImp extends UStateVertexImp implements UStubState {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UStubStateImp() {
    }
}
