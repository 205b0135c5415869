/*
 * Editor for stub states. It creates a stub, stores it, makes it the target and places it directly
 * inside a given submachine state.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

/**
 * スタブ状態のエディタ。
 */
public class SimpleStubState extends SimpleStateVertex {

    public SimpleStubState() {
    }

    public SimpleStubState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStubState(EntityStore entityStore, UStubState stub) {
        super(entityStore, stub);
    }

    /**
     * サブマシン状態 submachineState の中にスタブ状態を作る。
     */
    public UStubState createStubState(USubmachineState submachineState) {
        UStubState stub = (UStubState) register(new UStubStateImp());
        // Unlike the state and fork creators, this one places the new vertex itself, so
        // submachineState must not be null.
        submachineState.addSubvertex(stub);
        return stub;
    }
}
