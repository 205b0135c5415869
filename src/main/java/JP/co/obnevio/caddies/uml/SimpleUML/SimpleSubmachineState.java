/*
 * Keeps both sides of a submachine link in step: the state's submachine reference and the
 * machine's list of referring states. remove clears that link before the composite-state removal
 * runs.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

/**
 * サブマシン状態のエディタ。参照するステートマシンと両側から結ぶ。
 */
public class SimpleSubmachineState extends SimpleCompositeState {

    public SimpleSubmachineState() {
    }

    public SimpleSubmachineState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleSubmachineState(EntityStore entityStore, USubmachineState state) {
        super(entityStore, state);
    }

    /**
     * 参照するステートマシンを変える (前のステートマシンの参照元の一覧から外し、新しい一覧に加える)。
     */
    public void setSubmachine(UStateMachine submachine) {
        USubmachineState state = (USubmachineState) uElement;
        UStateMachine old = state.getSubmachine();
        // Setting the machine the state already refers to returns at once, so the same state is
        // never added to that machine's list a second time.
        if (old == submachine) {
            return;
        }
        if (old != null) {
            old.removeSubmahinceInv(state);
        }
        state.setSubmachine(submachine);
        if (submachine != null) {
            submachine.addSubmahinceInv(state);
        }
    }

    /**
     * サブマシン状態を取り除く。ステートマシンの参照元から外してから取り除く。
     */
    public void remove() {
        // Going through setSubmachine(null) takes the state out of the old machine's referrer list
        // and clears its own reference.
        setSubmachine(null);
        super.remove();
    }
}
