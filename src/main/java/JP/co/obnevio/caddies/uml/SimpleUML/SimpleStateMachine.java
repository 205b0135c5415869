/*
 * Editor for state machines. Its one extra operation cuts the link between this machine and a
 * submachine state that refers to it.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

/**
 * ステートマシンのエディタ。
 */
public class SimpleStateMachine extends SimpleModelElement {

    public SimpleStateMachine() {
    }

    public SimpleStateMachine(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateMachine(EntityStore entityStore, UStateMachine stateMachine) {
        super(entityStore, stateMachine);
    }

    /**
     * このステートマシンを参照するサブマシン状態 state との結び付きを両側から外す。
     */
    public void removeSubmahinceInv(USubmachineState state) {
        UStateMachine machine = (UStateMachine) uElement;
        // The machine's referrer list is updated first. The state's own reference is cleared only
        // when it still points at this machine, so a state already switched to another machine
        // keeps that link.
        machine.removeSubmahinceInv(state);
        if (state.getSubmachine() == machine) {
            state.setSubmachine(null);
        }
    }
}
