/*
 * Creates a named state through register, which stores it and makes it this editor's target.
 * Placing the state in a composite state is left to the caller.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateImp;

/**
 * 状態のエディタ。
 */
public class SimpleState extends SimpleStateVertex {

    public SimpleState() {
    }

    public SimpleState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleState(EntityStore entityStore, UState state) {
        super(entityStore, state);
    }

    /**
     * 名前 name の状態を作る。置き場所 (複合状態) は呼び出し側が決める。
     */
    public UState createState(String name) {
        UState state = (UState) register(new UStateImp());
        // A null name is stored as an empty string, so the new state never gets a null name.
        state.setNameString(name == null ? "" : name);
        return state;
    }
}
